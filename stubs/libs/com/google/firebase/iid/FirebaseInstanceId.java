/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), whose token server cannot be reached
 * here. Written from its one caller, NotificationRegistration: getInstance(), then getInstanceId()
 * giving a Task whose result has getToken(). The token is issued locally: a random UUID, kept in a
 * file so the same install keeps getting the same one. With no Context to reach the app's own
 * folders, the file lives in java.io.tmpdir, which Android sets to the app's cache folder; on a
 * host JVM (Robolectric) it is the host's temp folder, shared by every run there.
 */
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Returns one shared instance whether or not a FirebaseApp was initialized; Firebase's
     * getInstance() throws IllegalStateException without one.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Completes on the main thread, as the caller's listener expects. */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(new InstanceIdResult(token()));
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static synchronized String token() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "firebase-iid-token");
        if (file.exists()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        String token = UUID.randomUUID().toString();
        Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
        return token;
    }
}
