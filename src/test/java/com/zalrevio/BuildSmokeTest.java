/*
 * Checks that the app's package name, generated resource ids and resources load under Robolectric.
 * It also checks that ZipUtils can pack a folder holding one text file into an archive and unpack
 * it into another folder, where the file appears again.
 */
package com.zalrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.zalrevio.tools.ZipUtils;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {

    @Test
    public void appResourcesLoadAndZipUtilsRoundTrips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.APPLICATION_ID, context.getPackageName());
        assertEquals(0x7f020041, R.drawable.aqi_index_bg_1);
        assertEquals(5, context.getResources().getStringArray(R.array.aqi_pollution_rank).length);

        // Everything is written under the app's files directory inside the test sandbox, so
        // nothing outside it is touched.
        File dir = context.getFilesDir();
        File source = new File(dir, "in");
        source.mkdirs();
        try (FileWriter writer = new FileWriter(new File(source, "a.txt"))) {
            writer.write("weather");
        }
        File zip = new File(dir, "a.zip");
        // The source folder is zipped as a whole, and the unzip target is passed with a trailing
        // separator.
        ZipUtils.zipFile(source.getPath(), zip.getPath());
        File target = new File(dir, "out");
        assertTrue(ZipUtils.unzip(zip.getPath(), target.getPath() + File.separator));
        assertTrue(new File(target, "a.txt").exists());
    }
}
