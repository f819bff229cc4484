/*
 * Keeps one mail-store connection for the note sync, built from an XOAuthAccount in init(), and
 * hands out the "Notes" folder and the trash folder that note operations run against. Callers set
 * a SyncStatusChangeListener, then create, update, delete, list or fetch notes. Each public
 * operation first obtains the folder it needs through a getter that makes up to three attempts,
 * refreshing the OAuth token or re-running init() between them. Progress goes back through the
 * listener, and the two folder fields stay cached across calls until closeFolders() clears them.
 */
package org.quadarix.gnotes.sync.client;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fsck.k9.a.a_2;
import com.fsck.k9.a.b_2;
import com.fsck.k9.c.c_2;
import com.fsck.k9.c.d.e;
import com.fsck.k9.c.h;
import com.fsck.k9.c.j;
import com.fsck.k9.c.l;
import com.fsck.k9.c.m;
import com.fsck.k9.c.n;
import com.fsck.k9.c.o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.sync.exception.AuthenticationErrorException;
import org.quadarix.gnotes.xoauth.EmailCheckAccount;
import org.quadarix.gnotes.xoauth.XOAuthAccount;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.GoogleApi20;
import org.scribe.oauth.GoogleOAuth20ServiceImpl;
import org.scribe.model.Token;

public class ImapStoreClient {

	static final String TAG = ImapStoreClient.class.getSimpleName();

	/**
	 * Replaced by both init() and refreshToken(), so every folder lookup after either call uses
	 * the newly built instance.
	 */
	private e imapStore;
	private XOAuthAccount account;
	/**
	 * Cached between calls and looked up again only while null. closeFolders() resets it to null.
	 */
	private j noteFolder = null;
    private j trashFolder = null;
    /**
     * Passed to every append in createNotes. For each message it reports the start time, folder
     * name and message id to the listener, passed in that order.
     */
    private a_2 appendListener = new a_2() {

		@Override
		public void messageFinished(String folderName, String msgId,
				int current, int max, long startTime) {
            AppLog.info(TAG, "callback..." + folderName + " : " + msgId);
            if (mStatusChangeListener != null) {
				mStatusChangeListener.notifyNotesSyncDone(startTime, folderName, msgId);
			}
		}
	};

	public interface SyncStatusChangeListener {

		void notifyFetched(n msg) throws o;

		void onResetPoint();

		void notifyNotesSyncDone(long timeStart, String msgId, String folderId);

        void notifyMailTooLarge(String title);

		boolean checkInSyncProcess();
	}

	/**
	 * May be null. Every use in this class checks for null first.
	 */
	SyncStatusChangeListener mStatusChangeListener;

	public void setSyncStatusChangedListener(
			SyncStatusChangeListener mStatusChangeListener) {
		this.mStatusChangeListener = mStatusChangeListener;
	}

	/**
	 * Must run before any folder getter, because imapStore stays null until it does. A failure is
	 * rethrown as c_2 carrying the exception's message.
	 */
	public void init() throws c_2 {
		try {
			account = new XOAuthAccount();
			// Assigned before the store is built, because the store constructor runs immediately
			// after.
			m.c = GNotesApplication.getInstance();
			imapStore = new e(account);
		} catch (Exception e) {
            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            // When the exception has an empty message, the cause's message is used instead. Every
            // catch block in this class that rethrows c_2 repeats this fallback.
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
			throw new c_2(causeMsg);
		}
	}

	/**
	 * Exchanges the account's stored refresh token for a new access token and saves it, then
	 * rebuilds imapStore from the existing account object. Any exception, or a null token,
	 * surfaces as AuthenticationErrorException.
	 */
	private synchronized void refreshToken() {
		Token token;
		try {
			token = ((GoogleOAuth20ServiceImpl) new ServiceBuilder().provider(GoogleApi20.class)
					.apiKey("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
					.apiSecret("YOUR_GOOGLE_CLIENT_SECRET")
					.scope("https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email")
					.callback("https://localhost").build())
					.refreshAccessToken(new Token(GNotesApplication.getInstance().getAccount().getRefreshToken(), ""));
			if (token != null) {

				// The token is saved before the store is rebuilt.
				GNotesApplication.getInstance().getAccount().saveAccessToken(token.getToken());
				imapStore = new e(account);

				AppLog.error(TAG, "Refresh Token successfully");
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Refresh Token failed, " + e.getMessage(), e);
			throw new AuthenticationErrorException("Refresh Token failed!");
		}
		// Reached only when the try block completed without an exception, so here the null check
		// is the only remaining way to fail.
		if (token == null) {
			throw new AuthenticationErrorException("Refresh Token failed, token is null!");
		}
	}

	/**
	 * Rebuilds the store with init(), then calls d() on it, so any exception from either step
	 * surfaces as c_2.
	 */
	public synchronized void checkSettings() throws c_2 {

		try {
			init();
			imapStore.d();

		} catch (Exception e) {

            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
			throw new c_2(causeMsg);

		}
	}

	/**
	 * Retries only on c_2. The first and second failures trigger refreshToken() when the text
	 * contains "XOAUTH2 400" and init() otherwise, and the third failure is rethrown. Example: a
	 * c_2 on attempt 1 followed by success on attempt 2 returns the folder after one recovery.
	 */
	private j getNoteFolder() throws o {
		int rc = 0;
		do {
			try {
				rc++;
				if (noteFolder == null) {
					noteFolder = getFolder();
				}
				noteFolder.a(l.READ_WRITE);
				break;

			} catch (c_2 e) {
				if (rc < 3) {
					if (e.toString().contains("XOAUTH2 400")) {
						refreshToken();
					} else {
						init();
					}
				} else {

                    Throwable cause = e.getCause();
                    String causeMsg = e.getMessage();
                    if (TextUtils.isEmpty(causeMsg) && cause != null) {
                        causeMsg = cause.getMessage();
                    }
                    throw new c_2(causeMsg);
				}
			} catch (Exception e) {
				// Any other exception ends the loop at once with no retry, and " network error" is
				// appended to its message.
				throw new o(e.getMessage() + " network error");
			}
		} while (rc < 3);
		return noteFolder;
	}

	/**
	 * Uses the same three-attempt recovery as getNoteFolder. The o and IOException thrown by
	 * getGmailTrashFolder are not caught here, so they reach the caller on the first attempt.
	 */
	private j getTrashFolder() throws o, IOException {
		int rc = 0;
		do {
			try {
				rc++;
				if (trashFolder == null) {
					trashFolder = getGmailTrashFolder();
				}
				trashFolder.a(l.READ_WRITE);
				break;
			} catch (c_2 e) {
				if (rc < 3) {
					if (e.toString().contains("XOAUTH2 400")) {
						refreshToken();
					} else {
						init();
					}
				} else {
                    Throwable cause = e.getCause();
                    String causeMsg = e.getMessage();
                    if (TextUtils.isEmpty(causeMsg) && cause != null) {
                        causeMsg = cause.getMessage();
                    }
					throw new c_2(causeMsg);
				}
			}
		} while (rc < 3);
		return trashFolder;
	}

	/**
	 * Calls a() on each cached folder and then clears the field, so the next getter looks the
	 * folder up again.
	 */
	public void closeFolders() {
		if (noteFolder != null) {
			noteFolder.a();
			noteFolder = null;
		}
		if (trashFolder != null) {
			trashFolder.a();
			trashFolder = null;
		}
	}

	/**
	 * Checks credentials on a throwaway store built from an EmailCheckAccount. The imapStore and
	 * account fields are left untouched.
	 */
	public synchronized void verifyAccount(Context context, String userName,
			String password) throws c_2 {
		try {
			EmailCheckAccount account = new EmailCheckAccount(context,
					userName, password);
			e tempStore = new e(account);
			tempStore.d();
		} catch (Exception e) {

            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
            throw new c_2(causeMsg);

		}
	}

	/**
	 * Scans the folders that imapStore.b() returns for a name matching "Notes" ignoring case, and
	 * keeps the server's spelling. If none matches, it creates the folder and resets both sync
	 * checkpoints to "0".
	 */
	private j getFolder() throws o {

		boolean folderFound = false;
		String folderName = "Notes";
		try {
			// check if folder exists
			Collection<? extends j> collection = imapStore.b();

			// Example: a server folder called "notes" matches, so folderName becomes "notes" and
			// no creation or checkpoint reset happens.
			for (j s : collection) {
				if ("Notes".equalsIgnoreCase(s.e())) {
					folderFound = true;
					folderName = s.e();
					break;
				}
			}

			j newFolder = imapStore.a(folderName);
			if (!folderFound) {
				AppLog.logEmailSyncError("Label '" + folderName
						+ "' does not exist yet. Creating.");
				newFolder.b();
				PreferenceStore.getInstance().setAccountStartCheckpoint("0");
				PreferenceStore.getInstance().setAccountEndCheckpoint("0");
				if (mStatusChangeListener != null) {
					// Only this creation path notifies onResetPoint. The trash creation path
					// resets the same checkpoints but sends no notification.
					mStatusChangeListener.onResetPoint();
				}
			}

			newFolder.a(l.READ_WRITE);
			return newFolder;
		} catch (c_2 me) {
			AppLog.error(TAG, "Failed to login", me);

            Throwable cause = me.getCause();
            String causeMsg = me.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
            throw new c_2(causeMsg);
        } catch (o me) {
			AppLog.error(TAG, "get folder failed", me);
            throw new o(me.getMessage() + " get folder failed");
		}
	}

	private j getGmailTrashFolder() throws o,
			IOException {
		try {
            // Throws o when imapStore.c() returns null. When trash.c() is false, it calls b() and
            // resets both checkpoints before opening the folder.
            j trash = imapStore.c();
			if (trash == null) {
				throw new o(" get trash folder failed");
			}
			if (!trash.c()) {
				trash.b();
				PreferenceStore.getInstance().setAccountStartCheckpoint("0");
				PreferenceStore.getInstance().setAccountEndCheckpoint("0");
			}
			trash.a(l.READ_WRITE);
			return trash;
		} catch (o turte) {
			AppLog.error(TAG, "", turte);
            throw new o(turte.getMessage() + " get trash folder failed");
		}
	}

	/**
	 * Appends every message in msgList to the note folder and always returns null. In the finally
	 * block, a() is called on the folder, but the noteFolder field keeps its reference.
	 */
	public List<com.fsck.k9.c.c.l> createNotes(long startTime, List<com.fsck.k9.c.c.l> msgList)
			throws o {

		j tempfolder = null;
		try {
			tempfolder = getNoteFolder();
			createNotes(startTime, msgList, tempfolder);
			return null;
        } catch (c_2 e) {
            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
            // c_2 is caught before the general handler, so it passes through as c_2 and is not
            // wrapped into o.
            throw new c_2(causeMsg);
        } catch (Exception e) {
            AppLog.error(TAG, "", e);
			throw new o(e.getMessage());
		} finally {
            if (tempfolder != null)
                tempfolder.a();
        }
    }

	/**
	 * Deletes the given messages from the note folder. For OAuth logins it then looks up each
	 * one's uid in the trash folder and runs trashFolder.a(..., null) on the ones it found.
	 */
	public void deleteNote(final n[] msgArray)
			throws o {
		try {
			j tempfolder = getNoteFolder();
			deleteNote(msgArray, tempfolder);
			tempfolder.d();

			// delete remote messages in trash
			if (GNotesApplication.getInstance().getAccount().isOAuthLogin()) {

				j trashFolder = getTrashFolder();
				if (trashFolder != null) {
					List<n> list = new ArrayList<n>();
					for (n msg : msgArray) {
						// Messages whose uid comes back empty are logged and skipped. The uid that
						// was found is stored on the message before the batch call.
						String uId = trashFolder.a(msg);
						if (!TextUtils.isEmpty(uId)) {
							msg.a(uId);
							list.add(msg);
						} else {
							AppLog.error(TAG, ">>>>>>>>>>>>>>>>>>>>>> Uid is null");
							AppLog.error(TAG, ">>>>>>>>>>>>>>>>>>>>>> MsgId is "
									+ msg.f());
						}
					}
					// When no uid was found, both the batch call and d() are skipped.
					if (list.size() > 0) {
						trashFolder.a(
								list.toArray(new n[list.size()]),
								(String) null);
						trashFolder.d();
					}
				}
			}
			return;
        } catch (c_2 e) {
            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
            throw new c_2(causeMsg);
        } catch (Exception e) {
			AppLog.error(TAG, "", e);
			throw new o(e.getMessage());
		}
	}

	/**
	 * Replaces notes by deleting the old copies and appending the new ones. For OAuth logins, each
	 * message's labels are saved first and reapplied after the append. Returns null on every
	 * normal path, and does nothing for a null or empty list.
	 */
	public List<com.fsck.k9.c.c.l> updateNotes(long startTime, List<com.fsck.k9.c.c.l> msgList)
			throws o {

		try {
			if (msgList != null && msgList.size() > 0) {

                boolean isGmailTrashEnable = GNotesApplication.getInstance().getAccount().isOAuthLogin();

				n[] msgArray = msgList
						.toArray(new n[msgList.size()]);

				// delete from notes folder

				j tempfolder = getNoteFolder();

				// Keyed by msg.f(). Only messages that have a uid and whose label lookup succeeded
				// get an entry.
				Map<String, String[]> labelMap = new HashMap<String, String[]>();
				if (isGmailTrashEnable) {
					for (n msg : msgArray) {
						String uId = msg.a();
						if (!TextUtils.isEmpty(uId)) {
							String[] labels;
							try {
								labels = tempfolder.b(uId);
								labelMap.put(msg.f(), labels);
							} catch (Exception e) {
								AppLog.debug(TAG, e.getMessage(), e);
							}
						}
					}
				}

				// Deletion must happen before the append below, so that old and new copies do not
				// coexist in the folder.
				deleteNote(msgArray, tempfolder);

				tempfolder.d();

				if (isGmailTrashEnable) {

					j trashFolder = getTrashFolder();
					List<n> list = new ArrayList<n>();
					for (n msg : msgArray) {
						String uId = trashFolder.a(msg);
						if (!TextUtils.isEmpty(uId)) {
							msg.a(uId);
							list.add(msg);
						} else {
							AppLog.error(TAG, ">>>>>>>>>>>>>>>>>>>>>> Uid is null");
							AppLog.error(TAG, ">>>>>>>>>>>>>>>>>>>>>> MsgId is "
									+ msg.f());
						}
					}
					if (list.size() > 0) {
						trashFolder.a(
								list.toArray(new n[list.size()]),
								(String) null);
						trashFolder.d();
					}

                    // Calls a() on the folder, but the trashFolder field keeps its reference.
                    if (trashFolder != null)
                        trashFolder.a();
                }

				// Fetched again because the deletion path may have re-run init() or
				// refreshToken().
				j folder = getNoteFolder();

				// create new messages
				createNotes(startTime, msgList, folder);

				if (labelMap.size() > 0) {
					for (com.fsck.k9.c.c.l msg : msgList) {
						if (labelMap.get(msg.f()) != null
								&& labelMap.get(msg.f()).length > 0) {
							n[] msgs = { msg };
							String[] labels = labelMap.get(msg.f());

							for (String label : labels) {
								// deleteNote drops the "Notes" label with the same three-argument
								// call and false. Here it runs with true, once per saved label.
								// Example: labels {"A","B"} produce two calls for that message.
								folder.a(msgs, label, true);
							}
						}
					}
				}
			}
        } catch (c_2 e) {
            Throwable cause = e.getCause();
            String causeMsg = e.getMessage();
            if (TextUtils.isEmpty(causeMsg) && cause != null) {
                causeMsg = cause.getMessage();
            }
            throw new c_2(causeMsg);
        } catch (Exception e) {
			AppLog.error(TAG, "", e);
			throw new o(e.getMessage());
		}
		return null;
	}

	private void createNotes(long startTime, List<com.fsck.k9.c.c.l> msgList, j folder)
			throws o {

		// A null folder leaves msgList unread and does nothing.
		if (folder != null) {
			folder.a(
					startTime,
					msgList.toArray(new n[msgList.size()]),
					appendListener);
		}
	}

	/**
	 * With Gmail trash enabled, the "Notes" label is removed first, then the messages are moved to
	 * trash. A c_2 error is retried up to three times, the same way as the folder getters. The
	 * loop stops after a successful move. For o errors:
	 * a "Can, not, find, message" message returns quietly, a trash folder that cannot be created
	 * falls back to a(msgArray, null), and anything else is rethrown.
	 */
	private void deleteNote(n[] msgArray, j folder)
			throws o {

		if (folder != null) {
			int rc = 0;
			do {
				try {
					rc++;
					if (GNotesApplication.getInstance().getAccount().isOAuthLogin()) {
						folder.a(msgArray, "Notes", false);
					}
					// getTrashFolder throws rather than returning null, so the else branch is a
					// guard only.
					j trashFolder = getTrashFolder();
					if (trashFolder != null) {
						folder.a(msgArray, trashFolder.e());
					} else {
						throw new o("Can not find trash");
					}
					break;
				} catch (c_2 e) {
					if (rc < 3) {
						if (e.toString().contains("XOAUTH2 400")) {
							refreshToken();
						} else {
							init();
						}
					} else {
                        Throwable cause = e.getCause();
                        String causeMsg = e.getMessage();
                        if (TextUtils.isEmpty(causeMsg) && cause != null) {
                            causeMsg = cause.getMessage();
                        }
                        throw new c_2(causeMsg);
					}

				} catch (o turte) {
					if (turte.getMessage().contains("Can, not, find, message")) {

						return;

					} else if (turte
							.getMessage()
							.contains(
									"does not exist and could not be created for")) {

						folder.a(msgArray, (String) null);
						break;
					} else {
						throw new o(turte.getMessage());
					}
				} catch (IOException e) {

					// An IOException is not retried. It becomes o with " Can not find trash"
					// appended.
					throw new o(e.getMessage()
							+ " Can not find trash");
				}
			} while (rc < 3);
		}
	}

	/**
	 * Lists the note folder's messages with no progress listener. An o from the folder getter or
	 * the listing is rethrown with the same message.
	 */
	public n[] getMessages() throws o {
		try {

			return getMessages(getNoteFolder(), null);

		} catch (o e) {
			throw new o(e.getMessage());
		}
	}

	private n[] getMessages(j folderNote, b_2 listener)
			throws o {

		n[] msgs = folderNote.a(listener);

		return msgs;
	}

	/**
	 * Fetches each given message from the note folder. Every non-null fetched message is forwarded
	 * to notifyFetched, and oversized ones are reported through notifyMailTooLarge. Any exception
	 * becomes o.
	 */
	public n[] fetchMessages(n[] msgList)
			throws o {

		try {
			return fetchMessages(getNoteFolder(), msgList,
					new b_2() {

						@Override
						public void messageStarted(String messageId, int index,
								int totalCount) {
						}

						@Override
						public void messageFinished(n message,
								int index, int totalCount) {
							try {
								if (mStatusChangeListener != null
										&& message != null) {
									mStatusChangeListener.notifyFetched(message);
								}
							} catch (o e) {
								AppLog.error(TAG, e.getMessage(), e);
							}
						}

						public void messagesFinished(int totalCount) {
						}

                        public void messagefilteredByLarge(String title) {

                            // notify user when downloaded big files
                            if (mStatusChangeListener != null) {
                                // With no title, the generic string is sent. Otherwise the title
                                // fills the mail_too_large_with_title format.
                                if (TextUtils.isEmpty(title)) {
                                    mStatusChangeListener
                                            .notifyMailTooLarge(GNotesApplication.getInstance()
                                                    .getString(R.string.mail_too_large));
                                } else {
                                    mStatusChangeListener
                                            .notifyMailTooLarge(String.format(
                                                    GNotesApplication
                                                            .getInstance()
                                                            .getString(
                                                                    R.string.mail_too_large_with_title),
                                                    title));
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            AppLog.error(TAG, "", e);
            throw new o(e.getMessage());
        }
    }

	// get body for array of message ids
	private n[] fetchMessages(j notefolder,
			n[] msgList, b_2 listener) {

		// Requests both BODY and FLAGS for every message fetched below.
		List<n> successList = new ArrayList<n>();
        com.fsck.k9.c.g fp = new com.fsck.k9.c.g();
		fp.add(h.BODY);
		fp.add(h.FLAGS);

		// Receives the app's external Pictures files directory before any message is fetched.
		com.fsck.k9.c.c.a_2.a(GNotesApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES));

		for (n gmailMessage : msgList) {
			// The listener is asked before each message, and a false answer stops the loop,
			// keeping the messages already fetched. With no listener the loop never stops early.
			if (mStatusChangeListener != null
					&& !mStatusChangeListener.checkInSyncProcess())
				break;
			try {
				// One message is fetched per call, so an exception costs only that message. The
				// result is whatever the call leaves in slot 0.
				n[] messages = { gmailMessage };
				notefolder.a(messages,
						fp, listener);
				n message = messages[0];
				successList.add(message);

			} catch (Exception e) {
				AppLog.error(TAG, "fetchMessages exception", e);
			}
		}
		// Only the successfully fetched messages are returned, in a new array. For example, 3
		// inputs with 2 successes gives [s1, s2].
		return successList.toArray(new n[successList.size()]);
	}

}
