package com.valdanex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: every test starts from clean stores and an empty session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void cleanStores() {
        FirebaseFirestore.resetAll();
        FirebaseDatabase.resetAll();
        FirebaseStorage.resetAll();
        FirebaseAuth.resetAll();
        CurrentSession.currentUser = null;
        CurrentSession.currentLocalisation = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The Firestore document at a slash path such as "Togo/Users/UsersCollection/uid". */
    protected static DocumentReference doc(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    /** The fields of a document, or null when it does not exist. */
    protected static Map<String, Object> read(String path) {
        return doc(path).get().getResult().getData();
    }

    /** Writes a document from key/value pairs, as the console would. */
    protected static void write(String path, Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        doc(path).set(data);
    }

    /** Stores the "online_data" preferences the screens read, from key/value pairs. */
    protected static void prefs(String... pairs) {
        android.content.SharedPreferences.Editor editor = context().getSharedPreferences("online_data", 0).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.commit();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The class name of the next screen the activity started, or null. */
    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }
}
