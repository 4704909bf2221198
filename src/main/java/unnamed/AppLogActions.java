/*
 * Shows an app's main and background logs in two pager pages and sends a log report by email. The
 * pager adapter creates two content pages whose ARG_KEY flag picks the log. Each page finds or
 * adds a view-less LogFetchFragment under a tag built from its own tag, then calls back into it
 * through getOwnerFragment. That fragment runs a task that builds the text through the page's
 * getMainLog or getBackgroundLog, caches it in logText and pushes it into the page's TextView.
 * LogEmailFragment builds the report body and an optional attachment in its task, opens an email
 * chooser with them, then removes itself.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.wnd.AppLogWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.content.blFileProvider;

import java.io.File;

/**
 * Holds the hosting activity for subclasses; the nested fragment and adapter classes are static
 * and do not reach it.
 */
public abstract class AppLogActions {
    public final FragmentActivity activity;

    public AppLogActions(FragmentActivity act) {
        activity = act;
    }

    /**
     * One log page: subclasses supply the two log sources, and the page itself is the Runnable
     * that showText posts to scroll to the end.
     */
    public static abstract class AppLogContentFragment extends BaseResultFragment implements Runnable {
        /**
         * Boolean argument: true selects the main log, false the background log. A missing key or
         * missing arguments count as true.
         */
        public static final String ARG_KEY = AppLogContentFragment.class.getName().concat(".ml");

        public TextView textView;
        public NestedScrollView scrollView;

        public abstract String getMainLog(FragmentActivity act);
        public abstract String getBackgroundLog(FragmentActivity act);

        /**
         * Reads the field into a local and checks it, because onDestroyView may have nulled it
         * before this posted callback runs.
         */
        @Override
        public final void run() {
            final NestedScrollView svTextContainer = scrollView;
            if (svTextContainer != null) {
                svTextContainer.fullScroll(View.FOCUS_DOWN);
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            final BaseBundle args = getArguments();
            final boolean showMainLog = args != null ? args.getBoolean(ARG_KEY, true) : true;

            // The fetch fragment's tag is derived from this page's tag. A recreated view of the
            // same page therefore finds the existing fetch fragment instead of starting a second
            // load.
            final String sLogTaskFragmentTag = "MyGetLogTaskFrg:" + getTag();
            final FragmentManager fragmentManager = getParentFragmentManager();
            LogFetchFragment getLogTaskFragment = (LogFetchFragment) fragmentManager.findFragmentByTag(sLogTaskFragmentTag);
            if (getLogTaskFragment == null) {
                final Bundle args2 = new Bundle();
                // The page's flag is stored under ARG_BACKGROUND, and true there still means the
                // main log in runTask.
                args2.putBoolean(LogFetchFragment.ARG_BACKGROUND, showMainLog);

                getLogTaskFragment = new LogFetchFragment();
                getLogTaskFragment.setArguments(args2);
                // Targets this fragment so results reach it through getOwnerFragment.
                getLogTaskFragment.setTargetFragment(this, -1);
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(getLogTaskFragment, sLogTaskFragmentTag);
                AppHelpers.commitSafely(requireActivity(), ft);
            } else {
                // Reuses the cached result. While the task is still running logText is null, so
                // the page shows the waiting text instead.
                getLogTaskFragment.showText(getLogTaskFragment.logText);
            }
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            final View view = layoutInflater.inflate(R.layout.gab_app_log_content, viewGroup, false);
            textView = (TextView) ViewFinder.findView(view, R.id.gab_text);
            scrollView = (NestedScrollView) ViewFinder.findView(view, R.id.gab_text_container);
            return view;
        }

        @Override
        public final void onDestroyView() {
            // Clearing the views makes later showText calls and the posted scroll skip work once
            // the view is gone.
            textView = null;
            scrollView = null;
            super.onDestroyView();
        }
    }

    /**
     * Headless loader paired with one content page. It reads the page's log through
     * getOwnerFragment and writes the result back into that page's views.
     */
    public static final class LogFetchFragment extends AsyncTaskFragment {
        public static final String ARG_BACKGROUND = LogFetchFragment.class.getName().concat(".ml");

        /**
         * Defaults to the main log, and onTaskStart overwrites it from the arguments.
         */
        public boolean showMainLog = true;
        public String logText;

        @Override
        public final void onTaskStart() {
            // Clears the cache so a page that reattaches during loading shows the waiting text,
            // not an old result.
            logText = null;
            final BaseBundle args = getArguments();
            if (args != null) {
                showMainLog = args.getBoolean(ARG_BACKGROUND, showMainLog);
            }
            showText(null);
        }

        /**
         * null means still loading and shows the waiting text. An empty string means no log and
         * shows the no-log text. Any other text is shown, and a scroll to the bottom is posted 300
         * ms later so it runs after layout.
         */
        public final void showText(String value) {
            final AppLogContentFragment contentFrag = (AppLogContentFragment) getOwnerFragment(true);
            if (contentFrag != null && contentFrag.textView != null) {
                if (value == null) {
                    contentFrag.textView.setText(R.string.bl_waiting);
                } else if (value.length() == 0) {
                    contentFrag.textView.setText(R.string.bl_pref_no_app_log);
                } else {
                    contentFrag.textView.setText(value);
                    contentFrag.scrollView.postDelayed(contentFrag, 300L);
                }
            }
        }

        @Override
        public final void onTaskResult(Object result) {
            String value = (String) result;
            // A null result, meaning the page or activity was gone, becomes "" so it shows the
            // no-log text instead of waiting forever.
            if (value == null) {
                value = "";
            }
            logText = value;
            showText(value);
        }

        @Override
        public final void setupTask() {
            // Starts the task with no parameters; runTask reads everything it needs from fields
            // and the owner page.
            task.execute(new Object[0]);
        }

        @Override
        public final Object runTask(Object[] params) {
            // Returns null when the owner page or the activity is gone, so the log getters never
            // run without an activity.
            final AppLogContentFragment frag = (AppLogContentFragment) getOwnerFragment(true);
            if (frag != null) {
                final FragmentActivity act = getActivity();
                if (act != null) {
                    // Builds a header, the body and a closing rule. An empty main log gives
                    // "main\n===========\n" + the no-log text + "\n===========".
                    final StringBuilder sb = new StringBuilder(1024);
                    if (showMainLog) {
                        final String mainLog = frag.getMainLog(act);
                        sb.append("main\n===========\n");
                        if (TextUtils.isEmpty(mainLog)) {
                            sb.append(getString(R.string.bl_pref_no_app_log));
                            sb.append('\n');
                        } else {
                            sb.append(mainLog);
                        }
                    } else {
                        final String bgLog = frag.getBackgroundLog(act);
                        sb.append("bg\n===========\n");
                        if (TextUtils.isEmpty(bgLog)) {
                            sb.append(getString(R.string.bl_pref_no_app_log));
                            sb.append('\n');
                        } else {
                            sb.append(bgLog);
                        }
                    }
                    // The closing rule has no trailing newline, and a non-empty log is appended
                    // as-is with no newline of its own added.
                    sb.append("===========");
                    return sb.toString();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Supplies exactly two pages; both are the same page class and differ only in their ARG_KEY
     * argument.
     */
    public static final class AppLogPagerAdapter extends WeakActivityPagerAdapter {
        public final AppLogActions owner;

        public AppLogPagerAdapter(AppLogWnd.LogPagerAdapter pagerAdapter, Activity activity, FragmentManager fragmentManager) {
            super(activity, fragmentManager);
            owner = pagerAdapter;
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final Fragment getItem(int i) {
            // Position 0 is the main log (true) and position 1 the background log (false); any
            // other position returns null.
            switch (i) {
                case 0:
                    final Bundle args2 = new Bundle();
                    args2.putBoolean(AppLogContentFragment.ARG_KEY, true);
                    final Fragment frag2 = new AppLogWnd.LogPageInfo();
                    frag2.setArguments(args2);
                    return frag2;

                case 1:
                    final Bundle args1 = new Bundle();
                    args1.putBoolean(AppLogContentFragment.ARG_KEY, false);
                    final Fragment frag1 = new AppLogWnd.LogPageInfo();
                    frag1.setArguments(args1);
                    return frag1;

                default:
                    return null;
            }
        }
    }

    /**
     * One-shot email report: subclasses supply the recipients, the subject and the attachment
     * builder. The fragment removes itself once a report is built.
     */
    public static abstract class LogEmailFragment extends AsyncTaskFragment {
        public static final int DEFAULT_VALUE = 0;
        public Toast toast;
        public String logText;
        public File logFile;

        public abstract String[] getRecipients();
        public abstract File buildLogFile(BaseApp baseApp, StringBuilder sb);
        public abstract String getSubject();

        /**
         * On API 24 and up, records the multi-window and picture-in-picture state in logText, and
         * earlier versions leave it null. Then shows the waiting toast.
         */
        @Override
        public final void onTaskStart() {
            String bgLog = null;
            final FragmentActivity act = getActivity();
            if (act != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    final StringBuilder sb = new StringBuilder();
                    DumpUtils.appendField(sb, "in multi-wnd mode", act.isInMultiWindowMode());
                    DumpUtils.appendField(sb, "in pip mode", act.isInPictureInPictureMode());
                    bgLog = sb.toString();
                }
                logText = bgLog;
                // The waiting toast stays until onTaskResult cancels it.
                toast = AppUtils.showToastFromResource(act, R.string.bl_waiting, 1);
            }
        }

        @Override
        public final void onTaskResult(Object result) {
            String text = (String) result;
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            // A null result means runTask found no app instance. No email is sent and the fragment
            // stays added.
            if (text != null) {
                final File file = logFile;
                final Context ctx = getActivity();
                if (ctx != null) {
                    final String subject = getSubject();
                    final String[] toList = getRecipients();
                    try {
                        final Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, toList);
                        i.putExtra(Intent.EXTRA_SUBJECT, subject);
                        i.putExtra(Intent.EXTRA_TEXT, text);
                        if (file != null) {
                            Uri uri = null;
                            // The FileProvider authority is the package name plus ".FileProvider".
                            // If no URI can be made, the email goes out without the attachment.
                            String str2 = ctx.getPackageName() + ".FileProvider";
                            try {
                                uri = blFileProvider.getProvider(ctx, str2).getUriForFile(file);
                            } catch (Exception ignore) {
                            }
                            if (uri != null) {
                                i.putExtra(Intent.EXTRA_STREAM, uri);
                                // The read grant lets the chosen email app open the attached
                                // content URI.
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        // NEW_TASK is added because the context is used as a plain Context to
                        // start the chooser.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(Intent.createChooser(i, ctx.getString(R.string.bl_menu_email)));
                    } catch (ActivityNotFoundException exception) {
                        // Thrown when no activity can handle the chooser intent; the user gets an
                        // error dialog instead.
                        MessageDialogFragment2.showFor(this,
                                ctx.getString(R.string.bl_error),
                                ctx.getString(R.string.bl_no_email_app),
                                new VibrateDialog());
                    }
                }
                // Removal looks the fragment up again by its own tag and commits through
                // AppHelpers.commitSafely.
                final FragmentActivity act = getActivity();
                if (act != null) {
                    final String str = getTag();
                    final FragmentManager fm = act.getSupportFragmentManager();
                    final LogEmailFragment thisFrag = (LogEmailFragment) fm.findFragmentByTag(str);
                    if (thisFrag != null) {
                        final FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(thisFrag);
                        AppHelpers.commitSafely(act, ft);
                    }
                }
            }
        }

        @Override
        public final Object runTask(Object[] params) {
            // Returns null when BaseApp has no instance, which onTaskResult treats as nothing to
            // send.
            final BaseApp baseApp = BaseApp.getInstance();
            if (baseApp != null) {
                final StringBuilder sb = new StringBuilder(1024);
                sb.append("Please describe the problem:\n\n");

                // buildLogFile appends its text to sb and returns the attachment. It is kept in
                // logFile, which onTaskResult reads after the task ends.
                logFile = buildLogFile(baseApp, sb);
                // The body starts and ends with the same prompt, so the user can type above or
                // below the log.
                sb.append('\n').append("Please describe the problem:").append("\n\n");
                return sb.toString();
            } else {
                return null;
            }
        }

        @Override
        public final void setupTask() {
            task.execute(new Object[0]);
        }
    }
}
