/*
 * Rule condition that keeps a set of accepted ringer modes as a bit mask and tests the device's
 * current mode against it. Bits 1, 2, 4, 8 and 16 go with the names silent, vibrate, normal,
 * priority_only and alarms_only. The mask is stored in JSON under "rgm", shown as text by describe
 * and getSummary, and edited through a MultiChoiceViewHolder set up in bindView; matches turns the
 * current mode index 0..4 into one bit and checks it.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RingerModeCondition extends ConditionBase
{
	/**
	 * 0 means no mode chosen, which makes both isValid and matches false.
	 */
	public int ringerMode;
	
	
	public RingerModeCondition()
	{
		// Defaults to mask 1, the silent bit.
		this(1);
	}
	
	public RingerModeCondition(int ringerMode)
	{
		this.ringerMode = ringerMode;
	}
	
	@Override
	public final String getTypeTag()
	{
		return "rgm";
	}
	
	@Override
	public final String getTypeName()
	{
		return "RingerMode";
	}
	
	@Override
	public final String getTitle()
	{
		return BaseApp.getInstance().getString(R.string.cond_ringer_mode);
	}
	
	@Override
	public final boolean isSupported()
	{
		return RingerModeAction.isRingerModeChangeable();
	}
	
	@Override
	public final ConditionBase fromJson(JSONObject json)
	{
		// A null json, or a missing or non-integer "rgm", gives the default mask 1; parse errors
		// are reported first. Unknown bits are kept as read.
		if (json != null)
		{
			try
			{
				final int rm = json.getInt("rgm");
				return new RingerModeCondition(rm);
			}
			catch (JSONException e)
			{
				BaseApp.reportException("parse ringer mode condition", e);
			}
		}
		return new RingerModeCondition();
	}
	
	@Override
	public final JSONObject toJson()
	{
		try
		{
			final JSONObject json = new JSONObject();
			// The "t" entry carries the type tag; on a JSONException the error is reported and
			// null returned.
			json.put("t", "rgm");
			json.put("rgm", this.ringerMode);
			return json;
		}
		catch (JSONException e)
		{
			BaseApp.reportException("ringer mode cond", e);
			return null;
		}
	}
	
	/**
	\param indentation Indentation level
	\param[in,out] outPrint The print stream to write.
	*/
	@Override
	public final void describe(int indentation, BaseApp context, StringBuilder outPrint)
	{
		final String strRM;
		if (this.ringerMode == 0)
		{
			strRM = "not specified";
		}
		else
		{
			final int[] RINGER_MODE = new int[]
			{
				1,
				2,
				4,
				8,
				16,
			};
			final String[] RINGER_MODE_NAME = new String[]
			{
				"silent",
				"vibrate",
				"normal",
				"priority_only",
				"alarms_only",
			};
			final StringBuilder sb = new StringBuilder();
			// Names follow bit order, joined by " or ": mask 5 gives "silent or normal". Bits
			// above 16 are ignored, so mask 32 gives empty text.
			for (int i = 0; i < RINGER_MODE.length; ++i)
			{
				if ((this.ringerMode & RINGER_MODE[i]) == RINGER_MODE[i])
				{
					if (sb.length() != 0)
					{
						sb.append(" or ");
					}
					sb.append(RINGER_MODE_NAME[i]);
				}
			}
			strRM = sb.toString();
		}
		
		StringUtils.appendIndentedLabel(indentation, outPrint, ": ", "RingerMode", ", ");
		outPrint.append(strRM);
		outPrint.append("$\n");
	}
	
	@Override
	public final String getSummary()
	{
		final CoreApp ctx = (CoreApp) BaseApp.getInstance();
		
		if (this.ringerMode == 0)
		{
			return ctx.getString(R.string.not_specified);
		}
		
		final int []RINGER_MODE = new int[]
		{
			1,
			2,
			4,
			8,
			16,
		};
		
		final int []RINGER_MODE_NAME = new int[]
		{
			R.string.silent,
			R.string.vibrate,
			R.string.normal,
			R.string.priority_only,
			R.string.alarms_only,
		};
		
		final ArrayList<CharSequence> al = new ArrayList<CharSequence>();
		// Same bit walk as describe, but with localized names joined by TextFormatter.joinLimited.
		for (int i = 0; i < RINGER_MODE.length; ++i)
		{
			if ((this.ringerMode & RINGER_MODE[i]) == RINGER_MODE[i])
			{
				al.add(ctx.getString(RINGER_MODE_NAME[i]));
			}
		}
		
		return TextFormatter.joinLimited(al);
	}
	
	@Override
	public final boolean isValid()
	{
		if (this.ringerMode == 0)
		{
			return false;
		}
		else
		{
			return isSupported();
		}
	}
	
	@Override
	public final boolean matches()
	{
		// map the current ringer mode to its flag bit
		int curRingerMode = 0;
		switch (RingerModeAction.getCurrentRingerMode())
		{
			case 0:
				{
					curRingerMode = 1;
					break;
				}
			case 1:
				{
					curRingerMode = 2;
					break;
				}
			case 2:
				{
					curRingerMode = 4;
					break;
				}
			case 3:
				{
					curRingerMode = 8;
					break;
				}
			case 4:
				{
					curRingerMode = 16;
					break;
				}
		}
		
		// A current mode outside 0..4 leaves curRingerMode 0 and never matches. Example: mask 6
		// with current mode 1 gives bit 2, so it matches.
		return ((this.ringerMode != 0) && (curRingerMode != 0) && ((this.ringerMode & curRingerMode) == curRingerMode));
	}
	
	@Override
	public final void bindView(EditRuleWnd delegator, EditRuleWnd mainWnd, View actionView, Profile rule)
	{
		MultiChoiceViewHolder viewHolder;
		final Object oholder = actionView.getTag();
		// The holder lives in the view's tag so the choices are built once per view; they are
		// listed normal, vibrate, silent, then the rest, each paired with its bit rather than in
		// bit order.
		if (oholder instanceof MultiChoiceViewHolder)
		{
			viewHolder = (MultiChoiceViewHolder) oholder;
		}
		else
		{
			viewHolder = new MultiChoiceViewHolder(delegator, mainWnd, actionView);
			
			final CharSequence[] itemText = new CharSequence[]
			{
				delegator.getString(R.string.normal),
				delegator.getString(R.string.vibrate),
				delegator.getString(R.string.silent),
				delegator.getString(R.string.priority_only),
				delegator.getString(R.string.alarms_only),
			};
			
			final int[] itemValue = new int[]
			{
				4,
				2,
				1,
				8,
				16,
			};
			
			viewHolder.entries = itemText;
			viewHolder.entryValues = itemValue;
			actionView.setTag(viewHolder);
		}
		viewHolder.bindRule(this, rule);
	}
	
	@Override
	public final void scheduleNextTrigger(RuleContext ruleCtx, PrefSnapshot oldSettings)
	{
		// This condition only flags setting25 in the snapshot.
		oldSettings.setting25 = true;
	}
}
