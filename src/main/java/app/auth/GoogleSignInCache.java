/*
 * Reads a cached Google sign-in account from a private SharedPreferences file, through one lazily
 * created instance per process. getSignInAccount reads the default account id, builds a second key
 * from it with composeKey, then parses the JSON stored under that key. Every read goes through
 * getString, which holds prefsLock.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.Preconditions;

import org.json.JSONException;

public class GoogleSignInCache {

    public static GoogleSignInCache instance;
    public static final Lock instanceLock = new ReentrantLock();
    public final SharedPreferences prefs;
    public final Lock prefsLock = new ReentrantLock();

    public GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin",
                Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();

        GoogleSignInCache googleSignInCache;
        try {
            if (instance == null) {
                // Only the first call creates the instance, so later calls get that same instance
                // whatever context they pass.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            googleSignInCache = instance;
        } finally {
            instanceLock.unlock();
        }

        return googleSignInCache;
    }

    public GoogleSignInAccount getSignInAccount() {
        // An absent or empty default id ends the lookup with null.
        String accountId = this.getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountId)) {
            // For an id of "abc" this reads the key "googleSignInAccount:abc".
            String accountJson = this.getString(composeKey("googleSignInAccount", accountId));
            if (accountJson != null) {
                try {
                    return GoogleSignInAccount.K(accountJson);
                } catch (JSONException e) {
                    // unreadable stored account: treated as no account
                }
            }
        }
        return null;
    }

    public static final String composeKey(String prefix, String suffix) {
        return prefix + ":" + suffix;
    }

    public final String getString(String key) {
        this.prefsLock.lock();
        try {
            // Returns null when the key is not stored, which getSignInAccount treats as no
            // account.
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }

    }

}
