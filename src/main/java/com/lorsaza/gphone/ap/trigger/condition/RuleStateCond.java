/*
 * Tests whether chosen rules are running or enabled, with one expected state per rule, ORing the
 * entries and optionally inverting the result. fromJson and toJson persist the list and the
 * negation flag under the type tag "rls", and describe and getSummary render each state. isValid
 * checks that every entry resolves to a rule. matches reads running state from the RuleManager
 * registry and the enabled flag from the rule itself.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseApp;
import unnamed.BtViewHolder;
import unnamed.CollectionUtilsKt;
import unnamed.ConditionBase;
import unnamed.Profile;
import unnamed.PrefSnapshot;
import unnamed.RuleContext;
import unnamed.RuleManager;
import unnamed.StringUtils;
import unnamed.TextFormatter;

final public class RuleStateCond extends ConditionBase {

	/**
	 * These values are stored in RuleState.m_nState and under the "st" JSON key. describe, matches
	 * and describeState treat any other value as unknown, and such a value never matches.
	 */
	public static final int StateActivated = 0;
	public static final int StateNotActivated = 1;
	public static final int StateEnabled = 2;
	public static final int StateDisabled = 3;

	/**
	 * Entries are ORed in matches, where an entry with id 0 is skipped.
	 */
	public final List< RuleState > ruleStates;
	/**
	 * Inverts the outcome of matches only when at least one entry has a non-zero id; otherwise the
	 * flag has no effect there.
	 */
	public boolean negated;

	public RuleStateCond() {
		this( new ArrayList< RuleState >(), false );
	}

	public RuleStateCond( ArrayList< RuleState > ruleStates, boolean negated ) {
		this.ruleStates = ruleStates;
		this.negated = negated;
	}

	/**
	 * A null object gives an empty, non-negated condition, and so does a missing or non-boolean
	 * "un" or a non-object element of "s". An element missing "id" or "st" becomes a default
	 * RuleState while the rest are kept. "st" is read as a plain int, so values outside the four
	 * constants survive parsing.
	 */
	@Override
	public ConditionBase fromJson( final JSONObject jo ) {
		if( null == jo ) {
			return new RuleStateCond();
		} else {
			try {
				final boolean negated = jo.getBoolean( "un" );
				final ArrayList< RuleState > ruleStates = new ArrayList< RuleState >();
				final JSONArray sa = jo.optJSONArray( "s" );
				if( null != sa ) {
					final int size = sa.length();
					for( int i = 0; i < size; ++i ) {
						final JSONObject o = sa.getJSONObject( i );
						if( o != null ) {
							RuleState rs;
							try {
								rs = new RuleState( o.getLong( "id" ), o.getInt( "st" ) );
							} catch( JSONException e ) {
								BaseApp.reportException( "parse rule state condition", e );
								// The default entry has id 0 with StateActivated, and matches
								// skips it because of the id.
								rs = new RuleState();
							}
							ruleStates.add( rs );
						}
					}
				}
				return new RuleStateCond( ruleStates, negated );
			} catch( JSONException e ) {
				BaseApp.reportException( "parse rule state condition", e );
			}
			return new RuleStateCond();
		}
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	/**
	 * Returns null if the top-level object cannot be built, and each entry writes "id" and the raw
	 * "st" number.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put( "t", getTypeTag() );
			jo.put( "un", negated );
			final List< RuleState > ruleStates = this.ruleStates;
			// An empty list omits "s". fromJson reads a missing "s" as an empty list, so the
			// round trip holds.
			if( false == ruleStates.isEmpty() ) {
				final JSONArray sa = new JSONArray();
				for( RuleState rs : ruleStates ) {
					JSONObject o;
					try {
						o = new JSONObject();
						o.put( "id", rs.m_lId );
						o.put( "st", rs.m_nState );
					} catch( JSONException e ) {
						BaseApp.reportException( "rule state cond", e );
						o = null;
					}
					sa.put( o );
				}
				jo.put( "s", sa );
			}
		} catch( JSONException e ) {
			BaseApp.reportException( "rule state cond", e );
			jo = null;
		}
		return jo;
	}

	/**
	 * For rule #3 expected enabled and rule #8 in state 9, the list reads "[#3 (enabled), #8
	 * (unknown)]" followed by "$\n". These English words are fixed, unlike the localized text from
	 * describeState.
	 */
	@Override
	public void describe( int level, BaseApp app, StringBuilder sb ) {
		StringUtils.appendHeader( level, sb, ": ", getTypeName(), ", " );
		final List< RuleState > ruleStates = this.ruleStates;
		if( false == ruleStates.isEmpty() ) {
			final ArrayList< String > strRuleStates = new ArrayList< String >( ruleStates.size() );
			for( RuleState rs : ruleStates ) {
				String str;
				switch( rs.m_nState ) {
				case StateActivated:	str = "activated"; break;
				case StateNotActivated:	str = "not activated"; break;
				case StateEnabled:		str = "enabled"; break;
				case StateDisabled:		str = "disabled"; break;
				default:				str = "unknown"; break;
				}
				strRuleStates.add( "#" + rs.m_lId + " (" + str + ")" );
			}
			sb.append( strRuleStates.toString() ).append( "$\n" );
		} else {
			sb.append( "not specified" ).append( "$\n" );
		}
		if( negated ) {
			sb.append( "  NOT" ).append( "$\n" );
		}
	}

	/**
	 * Fails on an empty list, or when getRuleById returns null for any entry's id, though matches
	 * just skips such entries.
	 */
	@Override
	public boolean isValid() {
		final List< RuleState > ruleStates = this.ruleStates;
		if( 0 == ruleStates.size() ) {
			return false;
		}
		for( RuleState rs : ruleStates ) {
			final Profile profile = rs.findRule();
			if( null == profile ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first entry that holds. Entries with id 0 are skipped without being counted,
	 * while rules that are not found are counted but cannot match. Example: with the single entry
	 * [#4 StateDisabled] and rule 4 having enabled true, the result is false; if negated,
	 * nValidCond is 1, so the result is true.
	 */
	@Override
	public boolean matches() {
		final List< RuleState > ruleStates = this.ruleStates;
		boolean result = false;
		int nValidCond = 0;
		for( RuleState rs : ruleStates ) {
			if( 0 == rs.m_lId ) {
				continue;
			}
			++nValidCond;
			final Profile rule = rs.findRule();
			if( null == rule ) {
				continue;
			}
			final RuleManager mgr = RuleManager.ProfileRegistryHolder.INSTANCE;
			boolean bOK = false;
			// The two activation states ask the registry's isRunning, while the two enable states
			// read the rule's own enabled field.
			switch( rs.m_nState ) {
			case StateActivated:
				bOK = mgr.isRunning( rule );
				break;
			case StateNotActivated:
				bOK = !mgr.isRunning( rule );
				break;
			case StateEnabled:
				bOK = rule.enabled;
				break;
			case StateDisabled:
				bOK = !rule.enabled;
				break;
			default:
				bOK = false;
				break;
			}
			if( bOK ) {
				result = true;
				break;
			}
		}
		// negation only applies when at least one state refers to a rule
		if( false == ruleStates.isEmpty() && nValidCond >= 1 && negated ) {
			return !result;
		}
		return result;
	}

	@Override
	public String getTypeTag() {
		return "rls";
	}

	@Override
	public String getTypeName() {
		return "RuleState";
	}

	/**
	 * Shows each entry from takeFirst as the rule name plus the localized state text from
	 * describeState, or the not_specified text when the rule is not found. joinLimited joins the
	 * parts, and a marker symbol is prefixed when negated.
	 */
	@Override
	public String getSummary() {
		final Context app = (CoreApp) BaseApp.getInstance();
		final List< RuleState > ruleStates = this.ruleStates;
		String s;
		if( ruleStates.isEmpty() ) {
			s = app.getString( R.string.not_specified );
		} else {
			final Iterable< RuleState > states = CollectionUtilsKt.takeFirst( ruleStates );
			final ArrayList< String > strList = new ArrayList< String >();
			for( RuleState rs : states ) {
				final Profile rule = rs.findRule();
				s = ( null == rule ? null :
					( rule.name + " (" + rs.describeState( app ) + ")" ) );
				if( null == s ) {
					s = app.getString( R.string.not_specified );
				}
				strList.add( s );
			}
			s = TextFormatter.joinLimited( strList );
			if( negated ) {
				s = StringUtils.prepend( "\u2297 ", s );
			}
		}
		return s;
	}

	/**
	 * Reuses the BtViewHolder stored in the view's tag, and creates and stores one only when the
	 * tag holds something else.
	 */
	@Override
	public void bindView(final EditRuleWnd editRuleWnd,
						 final EditRuleWnd wndEditCond, final View content,
						 final Profile rule) {
		Object o = content.getTag();
		if( !( o instanceof BtViewHolder ) ) {
			o = new BtViewHolder( editRuleWnd, wndEditCond, content );
			content.setTag( o );
		}
		BtViewHolder vh = (BtViewHolder)o;
		vh.bind( this, rule );
	}

	/**
	 * Sets setting31 on the snapshot whenever the list is non-empty, whatever the negation flag or
	 * the state values.
	 */
	@Override
	public void scheduleNextTrigger( final RuleContext ruleContext, final PrefSnapshot rule ) {
		final List< RuleState > ruleStates = this.ruleStates;
		if( false == ruleStates.isEmpty() ) {
			rule.setting31 = true;
		}
	}

	@Override
	public String getTitle() {
		return ( (CoreApp) BaseApp.getInstance() ).getString( R.string.cond_rule_state );
	}

	/**
	 * One entry holds a rule id and one of the State constants that rule must be in.
	 */
	final static public class RuleState implements Parcelable {
		public long m_lId;
		public int m_nState;
		public RuleState() {
			this( 0, StateActivated );
		}
		public RuleState( long id, int nState ) {
			m_lId = id;
			m_nState = nState;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public boolean equals( Object o ) {
			if( this == o ) {
				return true;
			}
			if( !( o instanceof RuleState ) ) {
				return false;
			}
			final RuleState rs = (RuleState)o;
			if( m_lId != rs.m_lId ) {
				return false;
			}
			return m_nState == rs.m_nState;
		}
		/**
		 * The hash is Long.hashCode of the id times 31 plus the raw state, using the same fields
		 * that equals compares.
		 */
		@Override
		public int hashCode() {
			return (int)( m_lId ^ ( m_lId >>> 32 ) ) * 31 + m_nState;
		}
		@Override
		public String toString() {
			return "RuleState(m_lId=" + m_lId + ", m_nState=" + m_nState + ")";
		}
		/**
		 * The write order must match createFromParcel: the long id first, then the state int.
		 */
		@Override
		public void writeToParcel( Parcel dest, int flags ) {
			dest.writeLong( m_lId );
			dest.writeInt( m_nState );
		}
		public static final Parcelable.Creator< RuleState > CREATOR =
				new Parcelable.Creator< RuleState >() {
			@Override
			public RuleState createFromParcel( Parcel in ) {
				return new RuleState( in.readLong(), in.readInt() );
			}
			@Override
			public RuleState[] newArray( int size ) {
				return new RuleState[ size ];
			}
		};

		public Profile findRule() {
			return RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById( m_lId );
		}

		/**
		 * Maps the state to a string resource and resolves it with the given Context, so the text
		 * follows that context's locale. Values outside 0 to 3 give R.string.unknown.
		 */
		public String describeState( Context context ) {
			int res;
			switch( m_nState ) {
			case StateActivated:	res = R.string.activated; break;
			case StateNotActivated:	res = R.string.not_activated; break;
			case StateEnabled:		res = R.string.enabled; break;
			case StateDisabled:		res = R.string.disabled; break;
			default:				res = R.string.unknown; break;
			}
			return context.getString( res );
		}
	}

}
