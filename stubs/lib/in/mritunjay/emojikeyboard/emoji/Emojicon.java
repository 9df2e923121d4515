// Stand-in for the emoji keyboard's Emojicon: one emoji as text.
package in.mritunjay.emojikeyboard.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
