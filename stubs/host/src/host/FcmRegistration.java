package host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.UUID;

/**
 * Host stand-in for Firebase Cloud Messaging's registration service, which can't be reached from
 * here: it hands this install a token of its own.
 */
@Implements(FirebaseMessaging.class)
public class FcmRegistration {
    private static final String TOKEN = "host-" + UUID.randomUUID();
    /** While true the service can't be reached, as on a phone without network. */
    public static volatile boolean unreachable;

    @Implementation
    protected Task<String> getToken() {
        return unreachable ? Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")) : Tasks.forResult(TOKEN);
    }
}
