/*
 * Shows downloadable resources as rows whose icon depends on the item's type string (Audio,
 * Document, Image or Video), and starts a download through DownloadService when a row is tapped.
 * The click builds a type-specific URL from the item's link and passes a matching MIME pattern.
 * filterList swaps the shown list for a filtered subset. DownloadFileAsync fetches a URL into a
 * fixed folder on external storage and reports progress through one notification, using the
 * adapter's mNotifyManager, mBuilder and id fields.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelResourcePoint;
import app.melsavik.com.zaik_ar.service.DownloadService;
import app.melsavik.com.zaik_ar.utils.Constants;
import app.melsavik.com.zaik_ar.utils.OnRecyclerViewItemClickListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ResourcesPointAdapter extends RecyclerView.Adapter<ResourcesPointAdapter.ResourcesPointViewHolder> implements Constants {

    private ArrayList<ModelResourcePoint> modelResourcePoints = new ArrayList<>();
    private Context context;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public ResourcesPointAdapter(Context context, ArrayList<ModelResourcePoint> modelResourcePoints
            , OnRecyclerViewItemClickListener adapterListner) {
        this.context = context;
        this.modelResourcePoints = modelResourcePoints;
        this.onRecyclerViewItemClickListener = adapterListner;
    }

    @Override
    public ResourcesPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resource_point, parent, false);

        return new ResourcesPointViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ResourcesPointViewHolder holder, final int position) {

        // Type matching is exact and case-sensitive. An item whose type is none of the four keeps
        // whatever icon and text its recycled row last showed, and tapping it starts nothing.
        final ModelResourcePoint modelResourcePoint = modelResourcePoints.get(position);

        if (modelResourcePoint.getType().equals("Audio")) {

            holder.imageView.setImageResource(R.drawable.share_ic_audio);
            holder.txt.setText(modelResourcePoints.get(position).getName());
        } else if (modelResourcePoint.getType().equals("Document")) {
            holder.imageView.setImageResource(R.drawable.share_ic_file);
            holder.txt.setText(modelResourcePoints.get(position).getName());
        } else if (modelResourcePoint.getType().equals("Image")) {
            holder.imageView.setImageResource(R.drawable.share_ic_image);
            holder.txt.setText(modelResourcePoints.get(position).getName());
        } else if (modelResourcePoint.getType().equals("Video")) {
            holder.imageView.setImageResource(R.drawable.share_ic_video);
            holder.txt.setText(modelResourcePoints.get(position).getName());
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (modelResourcePoint.getType().equals("Image")) {

                    DownloadService.getInstance().startDownload("https://files.example/web_admin/resource/Image//" + modelResourcePoint.getLink(), modelResourcePoint.getLink(), "image/*");

                } else if (modelResourcePoint.getType().equals("Video")) {

                    DownloadService.getInstance().startDownload("https://files.example/web_admin/resource/Video//" + modelResourcePoint.getLink(), modelResourcePoint.getLink(), "video/*");
                } else if (modelResourcePoint.getType().equals("Document")) {

                    DownloadService.getInstance().startDownload("https://files.example/web_admin/resource/Document//" + modelResourcePoint.getLink(), modelResourcePoint.getLink(), "text/*");
                } else if (modelResourcePoint.getType().equals("Audio")) {

                    DownloadService.getInstance().startDownload("https://files.example/web_admin/resource/Audio//" + modelResourcePoint.getLink(), modelResourcePoint.getLink(), "audio/*");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelResourcePoints.size();
    }


    public class ResourcesPointViewHolder extends RecyclerView.ViewHolder {
        public TextView txt;
        public RelativeLayout parent;
        public ImageView download, imageView;

        public ResourcesPointViewHolder(View view) {
            super(view);
            txt = view.findViewById(R.id.text);
            imageView = view.findViewById(R.id.img);
            download = view.findViewById(R.id.download);
            parent = view.findViewById(R.id.parent);
        }
    }


    /**
     * Stores the passed list itself rather than a copy, and redraws every row.
     */
    public void filterList(ArrayList<ModelResourcePoint> filtered) {
        modelResourcePoints = filtered;
        notifyDataSetChanged();
    }

    /**
     * Takes the URL as the first execute argument. The constructor supplies the target file name
     * and the MIME type used to open the file from the completion notification.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        public String filename, type;
        public int pos;

        public DownloadFileAsync(String filename, int pos, String type) {
            this.pos = pos;
            this.filename = filename;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Posts a determinate progress bar at 0 of 100 under the fixed id, so onProgressUpdate
            // and onPostExecute update this same notification instead of adding new ones.
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.ic_download);
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(id, mBuilder.build());
            Toaster.LongToast("For download status check notification");
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                Log.d("FILE_URL", aurl[0]);
                conexion.connect();


                // The content length reported by the connection is the divisor for the percentage
                // below.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                String root = Environment.getExternalStorageDirectory().toString();
                String File_path = root + File.separator + "ZAIK AR" + File.separator;
                File f_dir = new File(File_path);
                // If the folder cannot be created, opening the output stream below throws, and the
                // task returns a failure result.
                f_dir.mkdirs();

                File outFile = new File(f_dir, filename);
                // Compares canonical paths and requires the file to lie inside the folder. A name
                // such as ../x resolves outside it and is rejected with an IOException, which the
                // catch turns into a failure result.
                if (!outFile.getCanonicalPath().startsWith(f_dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(outFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total * 100 does not overflow for large files. With a
                    // length of 2048, the first 1024-byte read publishes "50" and the second
                    // publishes "100".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;

        }


        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Runs on the main thread: it parses the percent string from the background loop and
            // redraws the bar in the same notification.
            mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
            mNotifyManager.notify(id, mBuilder.build());
        }


        @Override
        protected void onPostExecute(String error) {
            // A non-null result means doInBackground caught an exception. Setting max to 0 removes
            // the bar, and the text switches to failure.
            if (error != null) {
                mBuilder.setContentText("Download failed").setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
                Toaster.LongToast("Download failed!");
                return;
            }
            Toaster.LongToast("Download completed!");

            String root = Environment.getExternalStorageDirectory().toString();
            String File_path = root + File.separator + "ZAIK AR" + File.separator;
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The file opened from the notification is the one the task wrote to.
            File file = new File(File_path + filename);
            // Uri.fromFile gives a file URI, and the stored type tells the viewer what kind of app
            // should open it.
            intent.setDataAndType(Uri.fromFile(file), type);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // A fresh builder replaces the progress one, so the completed notification has no bar
            // and opens the file through the content intent when tapped.
            mBuilder = new NotificationCompat.Builder(context, "my_channel_id_01");
            mBuilder.setContentTitle("Download")
                    .setContentText("Download Completed")
                    .setSmallIcon(R.drawable.ic_download)
                    .setContentIntent(pIntent)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE);


            // Playing the default notification sound is best effort: any failure is printed, and
            // the completion notification is still posted.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posting under the same id replaces the in-progress notification.
            mNotifyManager.notify(id, mBuilder.build());
        }

    }

    private String url;//your file url
    /**
     * Shared by the adapter and every DownloadFileAsync it creates, so all tasks report through
     * one notification.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private static final int id = 1;

}
