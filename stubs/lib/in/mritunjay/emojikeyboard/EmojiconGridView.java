// Stand-in for the emoji keyboard's EmojiconGridView: a grid of emoji that reports the tapped one.
package in.mritunjay.emojikeyboard;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import in.mritunjay.emojikeyboard.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        super(context);
        final List<String> emoji = new ArrayList<>();
        // Only this one block is offered in this stub, unlike the library, whose popup shows
        // several emoji categories.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) // the Unicode emoticons block
            emoji.add(new String(Character.toChars(codePoint)));
        setNumColumns(8);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onEmojiconClicked(new Emojicon(emoji.get(position)));
            }
        });
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
