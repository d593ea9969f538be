/*
 * TextView that draws with an icon font. Every instance shares one Typeface loaded from the asset
 * iconfont.ttf on first construction. A static helper also builds a Typeface from a raw resource
 * by copying it to a temporary cache file.
 */
package com.synovo.framework.space;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.synovo.framework.helper.StackHelper;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontIconTextView extends AppCompatTextView {

    public FontIconTextView(Context context) {
        super(context);
        init(context);
    }

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The first view created loads the font, and later views reuse fontCache without reading
        // the asset again.
        if (null == fontCache) {
            fontCache = Typeface.createFromAsset(
                    context.getAssets(), "iconfont.ttf"
            );
        }
        setTypeface(fontCache);
    }

    /**
     * Public and static, so one Typeface is shared by all instances and can be replaced from
     * outside before views are built.
     */
    public static Typeface fontCache = null;


    /**
     * Skips null streams and prints, rather than rethrows, close failures, so one failed close
     * does not stop the others.
     */
    private static void tryClose(Closeable fOutput) {
        if (fOutput != null) {
            try {
                fOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when the resource is missing or any read or write fails, since both catches
     * fall through to the return.
     */
    public static Typeface getTypefaceFromRaw(Context context, int ondRes) {
        Typeface typeface = null;
        InputStream fInput = null;
        FileOutputStream fOutput = null;
        BufferedOutputStream bOutput = null;
        try {
// Read input stream from raw.
            fInput = context.getResources().openRawResource(ondRes);
            // The current time in milliseconds keeps names distinct between calls.
            String outFile = context.getCacheDir() + "/tmp"
                    + System.currentTimeMillis() + ".ttf";
            fOutput = new FileOutputStream(outFile);
            bOutput = new BufferedOutputStream(fOutput);
            // The buffer is sized from available(), and the loop copies until read returns 0 or
            // -1.
            byte byteArray[] = new byte[fInput.available()];
            int charCount = 0;
            while ((charCount = fInput.read(byteArray)) > 0) {
                bOutput.write(byteArray, 0, charCount);
            }
            bOutput.flush();
// Create new Typeface.
            typeface = Typeface.createFromFile(outFile);
// Delete temp file.
            File file = new File(outFile);
            // The Typeface is already built from the file, so the file is no longer needed.
            file.delete();
        } catch (Resources.NotFoundException e) {
           StackHelper.printStack(e);
        } catch (IOException e) {
            e.printStackTrace();
        }

        finally {
            // Closing bOutput also closes fOutput, so the next close of fOutput has no further
            // effect.
            tryClose(bOutput);
            tryClose(fOutput);
            tryClose(fInput);
        }
        return typeface;
    }

}
