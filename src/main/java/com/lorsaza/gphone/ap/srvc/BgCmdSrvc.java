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

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AsyncUtil;
import unnamed.BaseJobSrvc;
import unnamed.BootInfo;
import unnamed.HandlerUtil;
import unnamed.Profile;
import unnamed.ProfileMgr;
import unnamed.Rule;
import unnamed.RuleAction;
import unnamed.RuleMgr;
import unnamed.RuleNotifier;
import unnamed.StrUtil;
import unnamed.ThreadUtil;
import unnamed.TimedLock;

/**
 * Background command service.
 */
public final class BgCmdSrvc extends BaseJobSrvc {

	static final public String runProfileAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".RunProfile");
	static final public String resumeProfileAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".ResumeProfile");
	static final public String stopProfileAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".StopProfile");
	static final public String setRuleEnabledAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".SetRuleEnabled");
	static final public String checkAndRunRulesAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".CheckAndRunRules");
	static final public String stopAllRunningRulesAction = StrUtil.concat(BgCmdSrvc.class.getName(), ".StopAllRunningRules");

	/**
	 * A 60 s lock held while rules are checked. It is released at the end of the check, by message
	 * 1, or in onDestroy.
	 */
	static public TimedLock idleTimer;

	///////////////////////////////////////////////////////

	public BgCmdSrvc() {
		super(BgCmdSrvc.class.getSimpleName());
		redeliver = true;
	}

	/**
	 * Nothing is acquired while AsyncUtil reports busy. The lock is created on first use.
	 */
	static public void resetIdleTimer() {
		if (AsyncUtil.isBusy()) {
			return;
		}

		if (idleTimer == null) {
			idleTimer = new TimedLock(60 * 1000L, BgCmdSrvc.class.getSimpleName());
		}
		idleTimer.acquire();
	}

	////////////////////////////////////////////////////////////////////

	static public final class MessageHandler extends Handler {

		static public SimpleArrayMap<String, Integer> actionIds;
		static public volatile MessageHandler instance;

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
		 * Maps each action to a message code from 100 to 105, and anything else to 0. Code 1 is
		 * reserved for releasing the idle timer, so no action may use it.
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
			// Message code 1 releases the idle timer. Every other code carries an Intent in
			// msg.obj.
			if (msg.what == 1) {
				if (instance != null) {
					synchronized (MessageHandler.class) {
						if (idleTimer != null) {
							idleTimer.release();
						}
					}
				}
			} else {
				handleAction(CoreApp.Holder.get(), (Intent) msg.obj);
			}
		}

	}// end MessageHandler

	/**
	 * Unknown or empty actions are not posted and the method returns false.
	 */
	static public boolean postIntent(final Intent intent) {
		int action = MessageHandler.idForAction(intent.getAction());
		if (action > 0) {
			synchronized (MessageHandler.class) {
				Handler handler = MessageHandler.getInstance();
				// Dropping the pending code-1 message and re-sending it 3 s later means the idle
				// timer is released only 3 s after the last posted action.
				handler.removeMessages(1);
				Message msg = Message.obtain(handler, action, intent);
				MessageCompat.setAsynchronous(msg, true);
				handler.sendMessageDelayed(msg, 0);
				// message 1 releases the idle timer when no further action arrives
				HandlerUtil.sendEmptyDelayed(handler, 1, 3000L);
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
			Profile prof = Profile.fromIntent(intent);
			if (prof != null) {
				// Only the run action passes the "id" extra on.
				prof.run(ctx, intent.getLongExtra("id", 0L));
			}
			return;
		}

		if (action.equals(resumeProfileAction)) {
			Profile prof = Profile.fromIntent(intent);
			if (prof != null) {
				intent.getLongExtra("id", 0L);
				prof.resume(ctx);
			}
			return;
		}

		if (action.equals(stopProfileAction)) {
			Profile prof = Profile.fromIntent(intent);
			if (prof != null) {
				intent.getLongExtra("id", 0L);
				prof.stop(ctx);
			}
			return;
		}

		if (action.equals(setRuleEnabledAction)) {
			long id = intent.getLongExtra("id", 0L);
			RuleMgr ruleMgr = RuleMgr.Holder.INSTANCE;
			Rule rule = ruleMgr.getRule(id);
			if (rule != null) {
				ruleMgr.setEnabled(rule, intent.getBooleanExtra("ea", false));
			}
			return;
		}

		if (action.equals(checkAndRunRulesAction)) {
			resetIdleTimer();

			final RuleMgr mgr = RuleMgr.Holder.INSTANCE;
			final Context appCtx = CoreApp.Holder.get();
			if (PrefWnd.isRulesEnabled(appCtx)) {
				ProfileMgr.Holder.INSTANCE.reload();
				mgr.reload();

				// ids of the rules that were running before
				final SharedPreferences pref = appCtx.getSharedPreferences("rule_mgr_pref", 0);
				List<Long> rridLst = new LinkedList<>();
				// "rrids" holds a JSON array of rule ids. Non-numeric entries become 0. On a parse
				// error, the ids read before the error are still used.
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

				final boolean runOneOnly = PrefWnd.isRunOneRuleOnly(appCtx);
				final ArrayList<Rule> toRun = new ArrayList<>();
				final ArrayList<Rule> toStop = new ArrayList<>();
				final int maxRules;
				final List<Rule> rules;
				// The limit and the rule list are read together under mgr.lock so they stay
				// consistent.
				synchronized (mgr.lock) {
					maxRules = mgr.getMaxRunning();
					rules = mgr.getRules(true, true);
				}

				// pos counts every rule, including disabled and invalid ones, so maxRules limits
				// list position rather than the number of enabled rules. For example, with
				// maxRules 3, the rule at position 4 is stopped even if rules 1 to 3 are disabled.
				int pos = 0;
				for (Rule rule : rules) {
					pos++;
					if (!rule.enabled || rule.invalid) {
						continue;
					}
					// In run-one-only mode, once one rule is chosen, every later non-concurrent
					// rule is stopped. Concurrent rules are still considered.
					if (runOneOnly && !rule.concurrent && toRun.size() != 0) {
						toStop.add(rule);
						continue;
					}
					// rules beyond the limit are not run
					if (pos > maxRules) {
						toStop.add(rule);
						continue;
					}
					if (rule.isMatched()) {
						toRun.add(rule);
						continue;
					}
					toStop.add(rule);
				}

				boolean changed = false;
				// Running rules are stopped. Rules that are not running have their idle flag
				// cleared, and listeners are notified once if any flag changed.
				for (Rule rule : toStop) {
					if (mgr.isRunning(rule)) {
						mgr.stop(rule);
						continue;
					}
					if (rule.idle && mgr.clearIdle(rule)) {
						changed = true;
					}
				}
				if (changed) {
					RuleNotifier.notifyChanged();
				}

				boolean started = false;
				// Rules are walked from last to first, so the first-listed rule is handled last.
				for (int i = toRun.size() - 1; i >= 0; i--) {
					final Rule rule = toRun.get(i);
					if (mgr.isRunning(rule)) {
						// A rule that is already running is rerun only if at least one of its
						// actions is repeatable and it is still running, enabled and valid.
						boolean hasRepeatable = false;
						final List<RuleAction> actions = rule.actions;
						if (actions.size() != 0) {
							for (RuleAction item : actions) {
								if (item.isRepeatable()) {
									hasRepeatable = true;
									break;
								}
							}
						}
						if (hasRepeatable && mgr.isRunning(rule) && rule.enabled && !rule.invalid) {
							RuleMgr.rerun(rule, false, true);
						}
					} else if (mgr.start(rule, runningIds.contains(rule.id))) {
						started = true;
					}
				}
				if (started) {
					RuleNotifier.notifyChanged();
				}
			}//end use rules

			// State is saved even when rules are disabled.
			ProfileMgr.saveState();
			mgr.save();

			final boolean booted = BootInfo.Checker.isBooted();
			// The worker reset and its message 101, sent after 3 s, happen only on the main thread
			// or once boot has completed.
			if (ThreadUtil.isMainThread() || booted) {
				final RuleMgr.Worker worker = RuleMgr.Worker.Holder.INSTANCE;
				worker.reset();
				HandlerUtil.sendEmptyDelayed(worker, 101, 3000L);
			}

			// endRunning rules
			if (idleTimer != null) {
				idleTimer.release();
			}

		} else if (action.equals(stopAllRunningRulesAction)) {
			final RuleMgr mgr = RuleMgr.Holder.INSTANCE;
			mgr.stopAll();
		}
	}

	////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		startWorker();
	}

	@Override
	public void onDestroy() {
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

		handleAction(this, intent);
	}

}// end class
