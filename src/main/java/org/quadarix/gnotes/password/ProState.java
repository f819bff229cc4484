/*
 * Answers pro-status questions for the app. isPro checks a signed key from a content provider,
 * while the subscription, trial and remaining-days queries ask UserProStore about the current
 * account. As a lazy singleton it caches the loaded key, holds ProAction listeners, and runs at
 * most one ProInfoTask at a time to refresh the stored data.
 */
package org.quadarix.gnotes.password;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.ProAccount;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.promo.ProKey;
import org.quadarix.crypto.PasswordCipher;
import org.quadarix.security.SaltProvider;

public class ProState {

  private static final String tag = ProState.class.getSimpleName();

  // cache of the latest loaded pro key.
  private ProKey cache;

  private static ProState instance;

  /**
   * Shared with ProInfoTask, which writes the fetched user info and avatar into it.
   */
  UserProStore trialChecker;

  /**
   * Read directly by ProInfoTask, which calls each entry after a refresh; entries stay until
   * removeListener is called.
   */
  List<ProAction> listeners = new ArrayList<>();

  /**
   * The last refresh started; refreshUserInfo checks it so that runs never overlap.
   */
  private BackgroundTask<ProAccount> syncTask;

  private ProState() {
    this.trialChecker = new UserProStore();
  }

  public static ProState getInstance() {
    if (instance == null) {
      instance = new ProState();
    }
    return instance;
  }

  /**
   * Pro users never need an upgrade. Other users who are not third-party always do, and
   * third-party users do when isSubscriptionExpired() is false.
   */
  public final boolean needsUpgrade() {
    if (this.isPro()) {
      return false;
    }
    User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
    if (!user.isThirdParty()) {
      return true;
    } else {
      return !this.isSubscriptionExpired();
    }
  }

  /**
   * Loads the key once and caches it, even when the key is marked invalid; a null result (no
   * provider row) is retried on the next call. Pro means a valid key with a level above 0.
   */
  public final boolean isPro() {
    if (this.cache == null) {
      this.cache = this.loadProKey();
    }
    boolean proState = this.cache != null && this.cache.isValid() && cache.getLevel() > 0;
    if (!proState) {
      return false;
    }
    if (this.cache == null) {
      this.cache = this.loadProKey();
    }
    return this.cache != null && this.cache.isValid() && cache.getLevel() > 0;
  }

  public final boolean isTrialFinished() {
    long accountId = GNotesApplication.getInstance().getAccountId();
    return this.trialChecker.needsSubscribe(accountId);
  }

  /**
   * Remote-login users always get true and unsaved users false; for everyone else the answer is
   * whether UserProStore holds pro for that user id.
   */
  public final boolean isSubscriptionExpired() {
    User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
    return user.hasRemoteLogin() ?
        true :
        (user.isUnsaved() ? false : this.trialChecker.hasUserPro(user.id));
  }

  /**
   * get remaining days of pro;
   *
   * @return -1 when account hasn't signed.
   */
  public final long getRemainingDays() {
    long id = GNotesApplication.getInstance().getAccountId();
    // Account id 0 means not signed in; for any other id it returns whatever
    // UserProStore.getProEndDate gives.
    return id == 0 ? -1 : this.trialChecker.getProEndDate(id);
  }

  public final void refreshUserInfo() {
    // A new ProInfoTask starts only when none exists or the previous one has stopped, so repeated
    // calls during a refresh are ignored.
    if (this.syncTask == null || !this.syncTask.isRunning()) {
      this.syncTask = new ProInfoTask(this);
      this.syncTask.execute();

    }
  }

  public final void addListener(ProAction listener) {
    this.listeners.add(listener);
  }

  public final void removeListener(ProAction listener) {
    this.listeners.remove(listener);
  }

  /**
   * Asks the key content provider for a row matching a per-day hash of device build values and a
   * salt, then builds a ProKey from that row. A one-column row is valid when it equals the hash.
   * Any other row must have a key column that matches the hash, a signature equal to a second hash
   * over the same inputs plus Settings.Secure.ANDROID_ID and the row time, and an even time. No
   * row yields null.
   */
  private static ProKey loadProKey() {
    Cursor cursor = null;
    ProKey proEntity = new ProKey();
    try {
      // Dividing epoch millis by 86,400,000 gives the day number, so every call on the same UTC
      // day builds the same string and the hash changes only at midnight UTC.
      String content = Build.DEVICE + Build.FINGERPRINT + Build.ID + Build.VERSION.SDK
          + (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) + SaltProvider.getSalt();
      MessageDigest sha = MessageDigest.getInstance("MD5");
      sha.reset();
      sha.update(content.getBytes());
      // The MD5 digest is encoded with PasswordCipher and passed as the query's selection
      // argument.
      String s = PasswordCipher.encode(sha.digest());// android pro key
      cursor = GNotesApplication.getInstance().getContentResolver().query(

          Uri.parse("content://org.quadarix.gnotes.key/key"), null, null, new String[] {s}, null);

      if (cursor != null && cursor.moveToFirst()) {
        // A one-column row carries only the key, so it is treated as level 1 with the current
        // time.
        if (cursor.getColumnCount() == 1) {
          proEntity.setLevel(1);
          proEntity.setTime(System.currentTimeMillis());
          proEntity.setValid(s.equals(cursor.getString(0)));
        } else {
          // Any other column count is read as key, signature, level and time at indices 0 to 3.
          proEntity.setTime(cursor.getLong(3));
          proEntity.setLevel(cursor.getInt(2));
          proEntity.setSignature(cursor.getString(1));
          proEntity.setKey(cursor.getString(0));
          boolean flag = false;
          try {
            if (s.equals(proEntity.getKey())) {
              content = "" + proEntity.getTime();
              content = Build.DEVICE + Build.FINGERPRINT + Build.ID + Build.VERSION.SDK
                  + (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) + SaltProvider.getSalt()
                  + Settings.Secure.ANDROID_ID + content;
              sha = MessageDigest.getInstance("MD5");
              sha.reset();
              sha.update(content.getBytes());
              String hash = PasswordCipher.encode(sha.digest());
              flag = hash.equals(proEntity.getSignature()) && proEntity.getTime() % 2 == 0;
            }
            proEntity.setValid(flag);
          } catch (NoSuchAlgorithmException e) {
            proEntity.setValid(false);
            AppLog.error(tag, e.getMessage());
          }
        }
      } else {
        // A null cursor or an empty result gives null, which isPro treats as not pro and retries
        // on the next call.
        proEntity = null;
      }
    } catch (SecurityException e) {
      AppLog.error(tag, e.getMessage());
      // A denied provider query still returns the ProKey, marked invalid, and isPro then caches
      // it.
      proEntity.setValid(false);
    } catch (NoSuchAlgorithmException e) {
      AppLog.error(tag, e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return proEntity;
  }

}
