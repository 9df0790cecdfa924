// Stand-in for the crash collector's log files: root folder and reading one log.
package crashfiles;

import android.content.Context;

import com.bumptech.glide.manager.q_2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public final class CrashFiles {
    public static File getRootDir(Context context) {
        return new File(context.getFilesDir(), "npth");
    }

    // Null when the file cannot be read or holds no JSON object.
    public static q_2 parse(String path) {
        try {
            File file = new File(path);
            q_2 data = new q_2();
            data.q = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            data.p = path;
            data.o = file;
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
