/*
 * Adapts a list of image file paths to a GridView, loading each cell's picture asynchronously with
 * Universal Image Loader behind a progress bar. The ComparePhoto checkbox switches behavior.
 * Normally a tap opens FullScreenViewActivity and a long press offers a popup that deletes the
 * file and its entry. In compare mode, touches select or deselect up to two cells. Selection state
 * lives in views the activity owns: the GridView's tag counts selected cells, and ImgIdTXT lists
 * their positions separated by commas. getView reads that list to redraw recycled cells. The
 * static decodeFile downsamples a file for the delete preview.
 */
package com.zalreza.denti_endo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Positions double as item ids and as the keys stored in ImgIdTXT, so removing a path shifts the
 * meaning of every later position.
 */
public class GridViewImageAdapter extends BaseAdapter
{

    private Activity _activity;
    /**
     * Set to the caller's own list in the constructor, so additions and deletions here also change
     * that list.
     */
    ArrayList<String> _filePaths = new ArrayList<String>();
    private int imageWidth;
    /**
     * Forwarded as extras to whichever activity a tap opens; empty unless the caller assigns them.
     */
    public String PatientID = "";
    public String PatientName = "";
    /**
     * Read at bind time to choose the touch listeners and at click time to choose the target
     * activity, so after toggling it the grid must be rebound for touch handling to switch.
     */
    public CheckBox gridViewCB;
    /**
     * Its tag must hold a value whose string form parses as an int before compare mode is used, or
     * the touch handler's Integer.parseInt throws.
     */
    public GridView gridView;
    public TextView IDTXT;
    /**
     * The three views are looked up in the activity's current layout, so it must already contain
     * ComparePhoto, PhotoGridView and ImgIdTXT; a missing one leaves the field null and fails on
     * first use.
     */
    public GridViewImageAdapter (Activity activity, ArrayList<String> filePaths, int imageWidth)
    {
        this._activity = activity;
        this._filePaths = filePaths;
        this.imageWidth = imageWidth;
        gridViewCB = activity.findViewById(R.id.ComparePhoto);
        gridView = activity.findViewById(R.id.PhotoGridView);
        IDTXT = activity.findViewById(R.id.ImgIdTXT);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory per
        // thumbnail, and EXIF orientation is applied before display.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)     // resource while loading
            .showImageForEmptyUri(R.drawable.ic_empty)      // resource if image is empty or null
            .showImageOnFail(R.drawable.ic_error)        // resource if it fails to load
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The disk cache cap is 150 * 1048576 = 157,286,400 bytes. LIFO order loads the most
        // recently requested cells first, which after a fast scroll are the ones on screen. Worker
        // threads run at priority 3 (NORM_PRIORITY 5 minus 2).
        config = new ImageLoaderConfiguration.Builder(_activity.getBaseContext())
            .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(
                150 * 1048576) // 150 MB
            .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
            .build();
    }

    // IMAGE LOAD
    public ImageLoaderConfiguration config;
    public DisplayImageOptions options;

    // END IMAGE LOAD
    @Override
    public int getCount()
    {
        return this._filePaths.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this._filePaths.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they are not stable across deletions.
        return position;
    }

    @Override
    public void notifyDataSetChanged()
    {

        super.notifyDataSetChanged();
    }

    public void AddImage(String ImgFile)
    {
        // Appends at the end, so existing positions and stored selections keep their meaning.
        this._filePaths.add(ImgFile);
        notifyDataSetChanged();
    }

    /**
     * Stored in each inflated cell's tag so recycled cells skip the findViewById lookups.
     */
    static class ViewHolder
    {

        ImageView imageView;
        ProgressBar progressBar;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;

        // Only a fresh cell is inflated; a recycled convertView reuses its holder, and its image
        // tag and color filter are reset further down.
        if (view == null)
        {
            view = _activity.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.imageView = view.findViewById(R.id.imageG);
            holder.progressBar = view.findViewById(R.id.progressG);
            view.setTag(holder);
        }

        else
        {
            holder = (ViewHolder)view.getTag();
        }

        // displayImage needs an initialized loader, so init runs on every bind with the
        // configuration built in the constructor.
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().displayImage("file://" + this._filePaths.get(position),
            holder.imageView, options, new SimpleImageLoadingListener()
            {

                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener()
            {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {
                    // Converts to a percentage in float before rounding: 3 of 8 gives 37.5, shown
                    // as 38.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

        String ImgIds = IDTXT.getText().toString();
        // Both sides are wrapped in commas so only whole numbers match. With text "3,12", the
        // haystack ",3,12," contains ",12," but not ",1,", and empty text matches no position.
        if (("," + ImgIds + ",").contains("," + position + ","))
        {
            // A selected cell carries the tag "S" and a translucent black overlay; SRC_ATOP draws
            // the overlay only over the image's own pixels.
            holder.imageView.setTag("S");
            holder.imageView.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            holder.imageView.invalidate();
        }

        else
        {
            // A recycled cell may still carry another position's tag and overlay, so an unselected
            // cell is cleared every time.
            holder.imageView.setTag(null);
            holder.imageView.clearColorFilter();
            holder.imageView.invalidate();
        }

        // Each bind gives the cell a listener that remembers this position.
        holder.imageView.setOnClickListener(new OnImageClickListener(position));

        if (gridViewCB.isChecked())
        {

            // Compare mode: up to two images can be selected, their positions are kept in IDTXT
            holder.imageView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    int action = event.getAction();

                    switch (action)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            ImageView clickedView = (ImageView)v;
                            // A null tag means the cell was unselected when bound; it can be
                            // selected only while fewer than two cells are.
                            if (clickedView.getTag() == null)
                            {
                                if (Integer.parseInt(gridView.getTag().toString()) < 2)
                                {
                                    int SImg = Integer.parseInt(gridView.getTag().toString());
                                    SImg += 1;
                                    gridView.setTag(SImg);

                                    String ImgIds = IDTXT.getText().toString();

                                    if (TextUtils.isEmpty(ImgIds))
                                    {
                                        // The first selection becomes the whole text and a second
                                        // is appended, so selecting 4 and then 9 gives "4,9".
                                        IDTXT.setText(String.valueOf(position));
                                    }
                                    else
                                    {
                                        IDTXT.append("," + String.valueOf(position));
                                    }

                                    // Tag states: null means not selected when bound, "S" means
                                    // selected and "U" means deselected.
                                    clickedView.setTag("S");
                                    holder.imageView.setColorFilter(0x77000000,
                                        PorterDuff.Mode.SRC_ATOP);
                                    holder.imageView.invalidate();

                                }
                            }
                            else
                            {
                                // The tag is compared by reference. It matches because every "S"
                                // tag is set from a string literal, and equal literals share one
                                // interned object; a computed "S" would not match.
                                if (clickedView.getTag().toString() == "S")
                                {
                                    int SImg = Integer.parseInt(gridView.getTag().toString());
                                    SImg -= 1;
                                    gridView.setTag(SImg);
                                    clickedView.setTag("U");
                                    // Removes this position from the list: with "4,9", deselecting
                                    // 9 leaves "4" and deselecting 4 leaves "9". A single entry
                                    // clears the text.
                                    String[] TwoValuse = IDTXT.getText().toString().split(",");
                                    String VS = String.valueOf(position);

                                    if (TwoValuse.length > 1)
                                    {

                                        if (TwoValuse[0].equalsIgnoreCase(VS))
                                        {
                                            IDTXT.setText(TwoValuse[1]);
                                        }

                                        if (TextUtils.isEmpty(TwoValuse[0]))
                                        {
                                            IDTXT.setText(TwoValuse[1]);
                                        }

                                        if (TextUtils.isEmpty(TwoValuse[1]))
                                        {
                                            IDTXT.setText(TwoValuse[0]);
                                        }

                                        if (TwoValuse[1].equalsIgnoreCase(VS))
                                        {
                                            IDTXT.setText(TwoValuse[0]);
                                        }
                                    }
                                    else
                                    {
                                        IDTXT.setText(null);
                                    }
                                    holder.imageView.clearColorFilter();
                                    holder.imageView.invalidate();

                                }

                                else
                                {

                                    // A "U" cell was deselected earlier in this bind and is
                                    // reselected under the same two-cell limit as a fresh one.
                                    if (Integer.parseInt(gridView.getTag().toString()) < 2)
                                    {
                                        int SImg = Integer.parseInt(gridView.getTag().toString());
                                        SImg += 1;
                                        gridView.setTag(SImg);
                                        clickedView.setTag("S");

                                        if (TextUtils.isEmpty(IDTXT.getText()))
                                        {
                                            IDTXT.setText(String.valueOf(position));
                                        }
                                        else
                                        {
                                            IDTXT.append("," + String.valueOf(position));
                                        }
                                        holder.imageView.setColorFilter(0x77000000,
                                            PorterDuff.Mode.SRC_ATOP);
                                        holder.imageView.invalidate();
                                    }
                                }

                            }

                            break;
                        }

                        // A cancelled gesture, such as a scroll that began on this cell, keeps the
                        // selection made on ACTION_DOWN, so only a cell that is not selected is
                        // undimmed.
                        case MotionEvent.ACTION_CANCEL:
                        {
                            ImageView clickedView = (ImageView)v;
                            if (clickedView.getTag() != "S")
                            {
                                holder.imageView.clearColorFilter();
                            }
                            holder.imageView.invalidate();
                            break;
                        }
                    }
                    // Returning true consumes every event, so while this listener is set the
                    // view's own click and long-click handling never runs.
                    return true;
                }
            });
        }

        else
        {
            // The compare mode's touch listener would still take every touch
            holder.imageView.setOnTouchListener(null);
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    // The popup layout is inflated without a parent because a PopupWindow, not a
                    // ViewGroup, hosts it.
                    LayoutInflater layoutInflater = (LayoutInflater)_activity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.imagedelete, null);

                    ImageView DeleteIMG = popupView
                        .findViewById(R.id.DeletedImageImg);

                    // Decodes the file sampled down to about a cell's width. The result is null if
                    // the file cannot be decoded.
                    Bitmap image = decodeFile(_filePaths.get(position), imageWidth, imageWidth);

                    // A null bitmap leaves the preview empty while the delete button still works.
                    DeleteIMG.setImageBitmap(image);

                    final PopupWindow popupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    Button btnDismiss = popupView.findViewById(R.id.DeleteImageDismissBtn);
                    btnDismiss.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            popupWindow.dismiss();
                        }
                    });

                    Button btnDelete = popupView.findViewById(R.id.DeleteImageBtn);
                    btnDelete.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {

                            // position is the one captured when the cell was bound. After a
                            // successful delete the list shifts, and notifyDataSetChanged rebinds
                            // the cells so their listeners get the new positions.
                            File file = new File(_filePaths.get(position));
                            boolean deleted = file.delete();

                            // If the file cannot be deleted, the path stays in the grid and only
                            // the popup closes.
                            if (deleted)
                            {
                                _filePaths.remove(position);
                                notifyDataSetChanged();
                            }
                            popupWindow.dismiss();

                        }
                    });
                    popupView.setBackgroundColor(Color.WHITE);
                    // The minimum width is in pixels.
                    popupView.setMinimumWidth(300);
                    // Shown over the grid's window: the popup's own view has no window yet
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 10);

                    // Consuming the long press keeps a click from following it.
                    return true;
                }
            });
        }

        return view;
    }

    /*
     * Resizing image size
     */
    public static Bitmap decodeFile(String filePath, int WIDTH, int HIGHT)
    {
        // Stays null when the file cannot be opened or read; only IOException is caught, so other
        // errors reach the caller.
        Bitmap bitmap = null;
        try
        {

            File f = new File(filePath);

            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // An undecodable file reports -1 for both sizes, so the loop stops at once and the
            // second decode returns null.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true)
            {
                // Halves while both halves still reach the target. For 4000x3000 with a 300x300
                // target, it halves to 2000x1500, 1000x750 and 500x375, then stops since 250 <
                // 300, giving scale 8.
                if (width_tmp / 2 < WIDTH || height_tmp / 2 < HIGHT)
                {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // With inSampleSize 8, the decoder keeps one pixel in eight each way, so the example
            // decodes at about 500x375.
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    // CompareImage
    class OnImageClickListener implements View.OnClickListener
    {

        /**
         * Sent as the "position" extra, an index into the path list as it was when the cell was
         * bound.
         */
        int _postion;

        // constructor
        public OnImageClickListener (int position)
        {
            this._postion = position;

        }

        @Override
        public void onClick(View v)
        {

            // The checkbox is read at click time, so the target activity follows its current state
            // even if the cell was bound in the other mode.
            if (!gridViewCB.isChecked())
            {

                // Both targets get the same three extras: position, PatientID and PatientName.
                Intent i = new Intent(_activity, FullScreenViewActivity.class);
                i.putExtra("position", _postion);
                i.putExtra("PatientID", PatientID);
                i.putExtra("PatientName", PatientName);

                _activity.startActivity(i);
            }

            else
            {
                try
                {
                    // Any exception while starting the compare screen is discarded, leaving the
                    // grid unchanged.
                    Intent i = new Intent(_activity, MirroringExampleActivity.class);
                    i.putExtra("position", _postion);
                    i.putExtra("PatientID", PatientID);
                    i.putExtra("PatientName", PatientName);

                    _activity.startActivity(i);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
