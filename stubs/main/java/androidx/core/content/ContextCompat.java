// Stand-in for androidx.core's ContextCompat, which Maven Central does not serve: the one member the plug-in
// calls, handing on to the framework's permission check for this process.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
