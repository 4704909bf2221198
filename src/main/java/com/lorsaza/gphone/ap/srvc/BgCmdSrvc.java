/*
 * Carries out profile and rule commands delivered as intents whose action is one of six strings.
 * They arrive either through this service's onHandleIntent or through postIntent, which queues
 * them on one shared HandlerThread. handleAction is the common dispatcher for both paths. The
 * check-and-run-rules action does most of the work: it sorts the ordered rule list into rules to
 * run and rules to stop, applies those changes, then runs due profile tasks and updates alarms.
 * While the screen is not interactive, a 60-second wake lock is held during a rule check. It is
 * released when the check ends, when the service is destroyed, or by message 1 three seconds after
 * the last posted action.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;
import androidx.core.os.MessageCompat;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseJobSrvc;
import unnamed.BaseTrigger;
import unnamed.BluetoothSyncRegistrar;
import unnamed.CpuWakeLock;
import unnamed.ProcessUtils;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RuleManager;
import unnamed.StringUtils;
import unnamed.SysUtil;

/**
 * Background command service.
 */
public final class BgCmdSrvc extends BaseJobSrvc {

	static final public String runProfileAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".RunProfile");
	static final public String resumeProfileAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".ResumeProfile");
	static final public String stopProfileAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".StopProfile");
	static final public String setRuleEnabledAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".SetRuleEnabled");
	static final public String checkAndRunRulesAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".CheckAndRunRules");
	static final public String stopAllRunningRulesAction = StringUtils.concat(BgCmdSrvc.class.getName(), ".StopAllRunningRules");

	/**
	 * Shared by the service, the handler thread and the rule check, and created lazily by
	 * resetIdleTimer.
	 */
	static public CpuWakeLock idleTimer;

	///////////////////////////////////////////////////////

	public BgCmdSrvc() {
		super(BgCmdSrvc.class.getSimpleName());
		redeliver = true;
	}

	/**
	 * Nothing is acquired while the screen is interactive. The lock is created on first use.
	 */
	static public void resetIdleTimer() {
		if (AppHelpers.isScreenInteractive()) {
			return;
		}

		if (idleTimer == null) {
			// The 60-second argument is passed to CpuWakeLock when the lock is first created.
			idleTimer = new CpuWakeLock(60 * 1000L, BgCmdSrvc.class.getSimpleName());
		}
		idleTimer.acquire();
	}

	////////////////////////////////////////////////////////////////////

	static public final class MessageHandler extends Handler {

		/**
		 * Maps each action string to its message id. It is built once under the class lock and
		 * read under the same lock.
		 */
		static public SimpleArrayMap<String, Integer> actionIds;
		static public volatile MessageHandler instance;

		/**
		 * Double-checked locking on the volatile field starts the HandlerThread once. Every posted
		 * action then runs on that single thread in the order it was sent.
		 */
		static public MessageHandler getInstance() {
			if (instance == null) {
				synchronized (MessageHandler.class) {
					if (instance == null) {
						HandlerThread thread = new HandlerThread(BgCmdSrvc.class.getSimpleName() + "Handler");
						thread.start();
						instance = new MessageHandler(thread.getLooper());
					}
				}
			}
			return instance;
		}

		/**
		 * Returns the message id for an action, or 0 for a null, empty or unknown action. For
		 * example, stopProfileAction gives 102, and postIntent treats 0 as a rejection.
		 */
		static public int idForAction(final String action) {
			if (actionIds == null) {
				synchronized (MessageHandler.class) {
					if (actionIds == null) {
						actionIds = new SimpleArrayMap<>(6);
						actionIds.put(checkAndRunRulesAction, 104);
						actionIds.put(runProfileAction, 100);
						actionIds.put(stopProfileAction, 102);
						actionIds.put(stopAllRunningRulesAction, 105);
						actionIds.put(resumeProfileAction, 101);
						actionIds.put(setRuleEnabledAction, 103);
					}
				}
			}

			if (actionIds == null || TextUtils.isEmpty(action)) {
				return 0;
			}

			synchronized (MessageHandler.class) {
				Integer id = actionIds.get(action);
				if (id != null) {
					return id;
				} else {
					return 0;
				}
			}
		}

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			// Message 1 only releases the idle timer. Every other message is handled as an action
			// taken from msg.obj, and handleAction reads the action again from the intent rather
			// than from msg.what.
			if (msg.what == 1) {
				if (instance != null) {
					synchronized (MessageHandler.class) {
						if (idleTimer != null) {
							idleTimer.release();
						}
					}
				}
			} else {
				handleAction((CoreApp) BaseApp.getInstance(), (Intent) msg.obj);
			}
		}

	}// end MessageHandler

	/**
	 * Returns false for an unmapped action and queues nothing. Each accepted action pushes the
	 * release message back to 3 s after the latest post, so posts at 0 s and 2 s release the lock
	 * at 5 s.
	 */
	static public boolean postIntent(final Intent intent) {
		int action = MessageHandler.idForAction(intent.getAction());
		if (action > 0) {
			synchronized (MessageHandler.class) {
				Handler handler = MessageHandler.getInstance();
				handler.removeMessages(1);
				Message msg = Message.obtain(handler, action, intent);
				MessageCompat.setAsynchronous(msg, true);
				handler.sendMessageDelayed(msg, 0);
				// message 1 releases the idle timer when no further action arrives
				handler.sendEmptyMessageDelayed(1, 3000L);
			}
			return true;
		}
		return false;
	}

	static public void handleAction(Context ctx, final Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.equals(runProfileAction)) {
			// The "prof" extra holds the profile as JSON. If it does not parse, the action does
			// nothing. A missing "id" extra defaults to 0.
			Profile2 prof = Profile2.parseJson(intent.getStringExtra("prof"));
			if (prof != null) {
				prof.runActions((CoreApp) BaseApp.getInstance(), intent.getLongExtra("id", 0L));
			}
			return;
		}

		if (action.equals(resumeProfileAction)) {
			Profile2 prof = Profile2.parseJson(intent.getStringExtra("prof"));
			if (prof != null) {
				intent.getLongExtra("id", 0L);
				prof.resumeActions((CoreApp) BaseApp.getInstance());
			}
			return;
		}

		if (action.equals(stopProfileAction)) {
			Profile2 prof = Profile2.parseJson(intent.getStringExtra("prof"));
			if (prof != null) {
				intent.getLongExtra("id", 0L);
				prof.stopActions((CoreApp) BaseApp.getInstance());
			}
			return;
		}

		if (action.equals(setRuleEnabledAction)) {
			// A missing "id" gives 0, and an unknown id is ignored. A missing "ea" extra defaults
			// to false, which disables the rule.
			long id = intent.getLongExtra("id", 0L);
			RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
			Profile rule = ruleMgr.getRuleById(id);
			if (rule != null) {
				ruleMgr.setRuleEnabled(rule, intent.getBooleanExtra("ea", false));
			}
			return;
		}

		if (action.equals(checkAndRunRulesAction)) {
			resetIdleTimer();

			// Touching the holders loads the profiles and the rules.
			final RuleManager mgr = RuleManager.ProfileRegistryHolder.INSTANCE;
			final Context appCtx = (CoreApp) BaseApp.getInstance();
			if (PrefWnd.isRuleEnabled(appCtx)) {
				ProfileManager.SingletonHolder.INSTANCE.getClass();

				// ids of the rules that were running before
				final SharedPreferences pref = appCtx.getSharedPreferences("rule_mgr_pref", Context.MODE_PRIVATE);
				List<Long> rridLst = new LinkedList<>();
				// "rrids" holds a JSON array of ids, for example "[3,7]" gives {3, 7}. After a
				// parse error, the ids read before the error are kept, and optLong gives 0 for any
				// entry that is not a number.
				final String rrids = pref.getString("rrids", null);
				if (rrids != null) {
					final LinkedList<Long> parsed = new LinkedList<>();
					try {
						final JSONArray array = new JSONArray(rrids);
						final int length = array.length();
						for (int i = 0; i < length; i++) {
							parsed.add(array.optLong(i));
						}
					} catch (JSONException ignored) {
					}
					rridLst = parsed;
				}
				final HashSet<Long> runningIds = new HashSet<>(rridLst);

				// The preference defaults to true. In that mode, once one rule is chosen to run,
				// each later rule that does not ignore priority is stopped.
				final boolean runOneOnly = PreferenceManager.getDefaultSharedPreferences(appCtx).getBoolean("rule_priority", true);
				final ArrayList<Profile> toRun = new ArrayList<>();
				final ArrayList<Profile> toStop = new ArrayList<>();
				final int maxRules;
				final List<Profile> rules;
				// The limit and the rule list are read together under mgr.rules so they stay
				// consistent.
				synchronized (mgr.rules) {
					maxRules = mgr.getMaxRules();
					rules = mgr.copyRules(true, true);
				}

				// pos counts every rule in the list, including disabled ones. With maxRules 3, the
				// fourth rule is stopped even if the first three are disabled.
				int pos = 0;
				for (Profile rule : rules) {
					pos++;
					// Disabled rules and rules being edited are skipped: they are neither run nor
					// stopped.
					if (!rule.enabled || rule.editing) {
						continue;
					}
					if (runOneOnly && !rule.ignorePriority && toRun.size() != 0) {
						toStop.add(rule);
						continue;
					}
					// rules beyond the limit are not run
					if (pos > maxRules) {
						toStop.add(rule);
						continue;
					}
					if (rule.matches()) {
						toRun.add(rule);
						continue;
					}
					toStop.add(rule);
				}

				boolean changed = false;
				// Running rules are stopped. Temporary rules that are not running are deleted, and
				// listeners are notified once if any was deleted.
				for (Profile rule : toStop) {
					if (mgr.isRunning(rule)) {
						mgr.unrunRule(rule);
						continue;
					}
					if (rule.deleteOnStop && mgr.deleteRule(rule)) {
						changed = true;
					}
				}
				if (changed) {
					BluetoothSyncRegistrar.register();
				}

				boolean started = false;
				// The rules are started from the end of the list, so the first-listed rule is
				// started last. The second argument tells startRule whether the rule's id was
				// recorded as running before.
				for (int i = toRun.size() - 1; i >= 0; i--) {
					final Profile rule = toRun.get(i);
					if (mgr.isRunning(rule)) {
						// A rule that is already running is rerun only if at least one of its
						// triggers is due and it is still running, enabled and not being edited.
						boolean hasRepeatable = false;
						final List<BaseTrigger> actions = rule.triggers;
						if (actions.size() != 0) {
							for (BaseTrigger item : actions) {
								if (item.isValid()) {
									hasRepeatable = true;
									break;
								}
							}
						}
						if (hasRepeatable && mgr.isRunning(rule) && rule.enabled && !rule.editing) {
							RuleManager.runRule(rule, false, true);
						}
					} else if (mgr.startRule(rule, runningIds.contains(rule.id))) {
						started = true;
					}
				}
				if (started) {
					BluetoothSyncRegistrar.register();
				}
			}//end use rules

			// Due timed profiles run and the alarms are updated even when rules are disabled.
			ProfileManager.runExpiredTasks();
			mgr.updateAlarms();

			// consumeBootFlag is called on every check. Any pending message 101 is removed first,
			// so several checks within 3 seconds lead to one delayed message.
			final boolean booted = SysUtil.consumeBootFlag();
			if (ProcessUtils.isMainThread() || booted) {
				final RuleManager.RuleHandler worker = RuleManager.RuleHandler.HandlerHolder.INSTANCE;
				worker.removeMessages(101);
				worker.sendEmptyMessageDelayed(101, 3000L);
			}

			// endRunning rules
			if (idleTimer != null) {
				idleTimer.release();
			}

		} else if (action.equals(stopAllRunningRulesAction)) {
			final RuleManager mgr = RuleManager.ProfileRegistryHolder.INSTANCE;
			// The rest of the ruleset is left unchanged; only the running state is reset.
			mgr.resetRunning();
		}
	}

	////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		startWorker();
	}

	@Override
	public void onDestroy() {
		// The wake lock is released before the worker stops, so it is not held after the service
		// is destroyed.
		if (idleTimer != null) {
			idleTimer.release();
		}
		stopWorker();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (getResources() == null || getContentResolver() == null) {
			return;
		}

		// A null or empty intent, or an unknown action, is ignored by handleAction.
		handleAction(this, intent);
	}

}// end class
