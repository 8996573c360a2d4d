package com.quanorix.medical;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.medical.pdf.MuPDFActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void reader() throws Exception {
        KioskDriver k = new KioskDriver();
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DEMO/Cardiology Review 1/101.pdf");
        pdf.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/data/Resources/pages/101/101.pdf"), pdf.toPath());
        Intent i = new Intent();
        i.setData(Uri.parse(pdf.getPath()));
        i.putExtra("data_item_id", 101);
        MuPDFActivity r = AppDriver.launch(MuPDFActivity.class, i);
        long end = System.currentTimeMillis() + 2000;
        AppDriver.until(() -> System.currentTimeMillis() > end);
        dump(r.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " tag=" + v.getTag() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) dump(((ViewGroup) v).getChildAt(j), ind + "  ");
    }
}
