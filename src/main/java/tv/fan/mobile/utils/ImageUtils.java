/*
 * Blurs bitmaps, captures an activity's view hierarchy as a bitmap and writes bitmaps to
 * app-private storage, all through a lazily created singleton. getInstance also creates the shared
 * RenderScript context that blurBitmap uses, so the instance must come from getInstance before any
 * blur. takeScreenshot copies the root view's drawing cache and hands the copy to storeImage.
 * storeImage resolves target and temporary paths with getMediaFile on a background task and writes
 * the image there. Blur results arrive through BlurListener on the main thread.
 */
package tv.fan.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.fan.mobile.FanTv;

public class ImageUtils {
    private static ImageUtils sImageInstance;

    /**
     * Created together with the singleton and shared by every blur task.
     */
    private static RenderScript sRenderScript;

    public static final String ACTIVITY_BACKGROUND = "activity_background.jpg";

    public static final String TEMP_BACKGROUND = "temp_background.jpg";

    private final String TAG = "ImageUtils";

    /**
     * Synchronized so that the instance and its RenderScript context are each created once, even
     * with concurrent first callers.
     */
    public static synchronized ImageUtils getInstance() {
        if (sImageInstance == null) {
            sImageInstance = new ImageUtils();
            sRenderScript = RenderScript.create(FanTv.getAppContext());
        }
        return sImageInstance;
    }

    /**
     * Blurs the provided Bitmap
     * 
     * @param inputImage
     *            - Image to blur
     * @param blurRadius
     *            - Desired blur radius
     * @param blurListener
     *            - Callback for returned blurred Bitmap
     */
    public void blurBitmap(Bitmap inputImage, final float blurRadius, final BlurListener blurListener) {
        // Runs on the thread-pool executor, so several blurs can proceed in parallel instead of
        // queuing behind other AsyncTasks. The bitmap travels as the task parameter because the
        // inner inputImage field shadows the method argument.
        new AsyncTask<Object, Void, Bitmap>() {
            private Bitmap inputImage;

            private Bitmap outputImage;

            private Canvas canvas;

            @Override
            protected Bitmap doInBackground( Object... params ) {
                inputImage = (Bitmap) params[0];
                // A null bitmap ends the task early, and the listener receives null.
                if (inputImage == null) {
                    return null;
                }

                /* Scale down the bitmap to a fifth of its size */
                inputImage = Bitmap.createScaledBitmap( inputImage, (int) ( inputImage.getWidth() * .2 ),
                        (int) ( inputImage.getHeight() * .2 ), true );

                // The scaling above cuts the pixel work, so 1080x1920 becomes 216x384. An image
                // under 5 pixels on a side scales to a zero dimension, and Bitmap creation rejects
                // that with an IllegalArgumentException.
                outputImage = Bitmap.createBitmap( inputImage.getWidth(), inputImage.getHeight(),
                        Bitmap.Config.ARGB_8888 );
                canvas = new Canvas( outputImage );

                /* Redraw the scaled input into an ARGB_8888 bitmap before blurring */
                canvas.drawBitmap( inputImage, 0, 0, null );

                // The U8_4 element needs four bytes per pixel, which the ARGB_8888 copy guarantees
                // whatever the source config was. The output allocation takes the same type, so
                // the result copies straight back into outputImage.
                final Allocation input = Allocation.createFromBitmap( sRenderScript, outputImage );
                final Allocation output = Allocation.createTyped( sRenderScript, input.getType() );
                final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create( sRenderScript,
                        Element.U8_4( sRenderScript ) );
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values make
                // setRadius throw.
                script.setRadius( blurRadius );
                script.setInput( input );
                script.forEach( output );
                output.copyTo( outputImage );

                return outputImage;
            }

            @Override
            protected void onPostExecute( Bitmap result ) {
                // Runs on the main thread, so the listener may update views directly.
                blurListener.onComplete( result );
            };

        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, inputImage );
    }

    /**
     * Gives a screenshot of the activity that calls this method
     * 
     * @param activity
     *            - The activity to screenshot
     * @return - Bitmap of the provided Activity
     */
    public Bitmap takeScreenshot( Activity activity ) {
        Bitmap bitmap = null;

        /* Cache the background image */
        final View v1 = activity.findViewById( android.R.id.content ).getRootView();
        // If the view has not been drawn yet, getDrawingCache returns null and createBitmap throws
        // a NullPointerException. That exception is caught below, so the method then returns null.
        v1.setDrawingCacheEnabled( true );
        try {
            // Copying the cache keeps the returned bitmap apart from later cache rebuilds. The
            // copy is written to ACTIVITY_BACKGROUND in the background while this method returns
            // at once.
            bitmap = Bitmap.createBitmap( v1.getDrawingCache( true ) );
            storeImage( activity, bitmap, ACTIVITY_BACKGROUND );
        } catch ( NullPointerException e ) {
            LogUtils.d( "BITMAP", "Image not ready" );
        } catch ( OutOfMemoryError e ) {// java heap out of memory, low memory
            LogUtils.d( "BITMAP", "OutOfMemoryError" );
        }
        return bitmap;
    }

    /**
     * Callback for image blurring operation
     */
    public interface BlurListener {
        void onComplete( Bitmap blurredBitmap );
    }

    /** Create a File for saving an image */
    public File getMediaFile( Context context, String imageFileName ) {
        // Find the dir to save cached images
        File fileDirectory = null;
        File mediaFile = null;

        // Prefers the application's internal files directory. Only when that directory is missing
        // and cannot be created does it fall back to a private "imageDir" obtained through the
        // given context. Every branch assigns mediaFile, and no file is created on disk here.
        fileDirectory = FanTv.getAppContext().getFilesDir();

        if ( !fileDirectory.exists() ) {
            if ( !fileDirectory.mkdirs() ) {
                ContextWrapper cw = new ContextWrapper( context );
                // path to
                // /data/data/yourapp/app_imageDir
                File directory = cw.getDir( "imageDir", Context.MODE_PRIVATE );
                mediaFile = new File( directory, imageFileName );
            } else {
                mediaFile = new File( fileDirectory.getPath() + File.separator + imageFileName );
            }
        } else {
            mediaFile = new File( fileDirectory.getPath() + File.separator + imageFileName );
        }

        return mediaFile;
    }

    /**
     * Stores the image asynchronously into the path provided
     * 
     * @param context
     *            - the context of the method caller
     * @param inputImage
     *            - the image to be stored
     * @param filename
     *            - the filename in which to store the image
     */
    public void storeImage( Context context, final Bitmap inputImage, final String filename ) {
        // Uses the default serial executor, so stores run one at a time; this matters because
        // every store writes through the same TEMP_BACKGROUND file.
        new AsyncTask<Object, Void, Void>() {
            private Context mContext;

            private String mFilename;

            private File pictureFile;

            private Bitmap mInputImage;

            private File newFile;

            @Override
            protected Void doInBackground( Object... params ) {
                mContext = (Context) params[0];
                mInputImage = (Bitmap) params[1];
                mFilename = (String) params[2];

                newFile = getMediaFile( mContext, mFilename );
                // Writing to the temporary file first and then renaming it onto the target keeps
                // readers of the target from seeing a partly written image.
                pictureFile = getMediaFile( mContext, TEMP_BACKGROUND );

                if ( pictureFile == null ) {
                    LogUtils.d( TAG, "Error creating media file, check storage permissions: " );
                    return null;
                }

                try {
                    FileOutputStream fos = new FileOutputStream( pictureFile );
                    mInputImage.compress( Bitmap.CompressFormat.PNG, 90, fos );                    
                    fos.close();
                    
                    pictureFile.renameTo( newFile );
                } catch ( FileNotFoundException e ) {
                    LogUtils.d(TAG, "File not found: " + e.getMessage());
                } catch ( IOException e ) {
                    LogUtils.d(TAG, "Error accessing file: " + e.getMessage());
                } catch ( NullPointerException e ) {
                    // A null bitmap makes compress throw; the exception is only logged, and
                    // nothing is written to the target.
                    LogUtils.d( TAG, "Image not ready" );
                }

                return null;
            }

        }.execute( context, inputImage, filename );
    }
}
