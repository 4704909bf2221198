/*
 * Tests whether chosen profiles are in an expected activation state, ORing the entries and
 * optionally inverting the result. fromJson and toJson persist the list and the negation flag
 * under the type tag "pfs", and describe and getSummary render them. isValid checks that every
 * entry resolves to a profile, and matches evaluates the entries against ProfileManager and the
 * RuleManager registry. ProfileState entries are Parcelable so they can be passed through a
 * Parcel.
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
import unnamed.AppLocale;
import unnamed.ConditionBase;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.PrefSnapshot;
import unnamed.RuleContext;
import unnamed.RuleManager;
import unnamed.StringUtils;
import unnamed.TextFormatter;

final public class ProfileStateCond extends ConditionBase {

	public final List< ProfileState > profileStates;
	/**
	 * When true, matches inverts its result, but only if at least one entry has a non-zero id.
	 */
	public boolean negated;

	public ProfileStateCond() {
		this( new ArrayList< ProfileState >(), false );
	}

	public ProfileStateCond( ArrayList< ProfileState > profileStates, boolean negated ) {
		this.profileStates = profileStates;
		this.negated = negated;
	}

	/**
	 * A null object gives an empty, non-negated condition, and so does a missing or non-boolean
	 * "un" or an element of "s" that is not an object. An object missing "id" or "av" is replaced
	 * by a default ProfileState, so the other entries are kept.
	 */
	@Override
	public ConditionBase fromJson( final JSONObject jo ) {
		if( null == jo ) {
			return new ProfileStateCond();
		} else {
			try {
				final boolean negated = jo.getBoolean( "un" );
				final ArrayList< ProfileState > profileStates = new ArrayList< ProfileState >();
				final JSONArray sa = jo.optJSONArray( "s" );
				if( null != sa ) {
					final int size = sa.length();
					for( int i = 0; i < size; ++i ) {
						final JSONObject o = sa.getJSONObject( i );
						if( o != null ) {
							ProfileState ps;
							try {
								ps = new ProfileState( o.getLong( "id" ), o.getBoolean( "av" ) );
							} catch( JSONException e ) {
								BaseApp.reportException( "parse profile state condition", e );
								// The default entry has id 0, so matches skips it.
								ps = new ProfileState();
							}
							profileStates.add( ps );
						}
					}
				}
				return new ProfileStateCond( profileStates, negated );
			} catch( JSONException e ) {
				BaseApp.reportException( "parse profile state condition", e );
			}
			return new ProfileStateCond();
		}
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	/**
	 * Returns null if the top-level object cannot be built, and entries use the same "id" and "av"
	 * keys that fromJson reads.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put( "t", getTypeTag() );
			jo.put( "un", negated );
			final List< ProfileState > profileStates = this.profileStates;
			// An empty list omits "s". fromJson reads a missing "s" as an empty list, so the
			// round trip holds.
			if( false == profileStates.isEmpty() ) {
				final JSONArray sa = new JSONArray();
				for( ProfileState ps : profileStates ) {
					JSONObject o;
					try {
						o = new JSONObject();
						o.put( "id", ps.m_lId );
						o.put( "av", ps.m_bActivated );
					} catch( JSONException e ) {
						BaseApp.reportException( "profile state cond", e );
						o = null;
					}
					sa.put( o );
				}
				jo.put( "s", sa );
			}
		} catch( JSONException e ) {
			BaseApp.reportException( "profile state cond", e );
			jo = null;
		}
		return jo;
	}

	/**
	 * For entries #5 activated and #7 not activated, ArrayList.toString gives "[#5 (activated), #7
	 * (not activated)]" followed by "$\n", and negation adds a separate "  NOT" line.
	 */
	@Override
	public void describe( int level, BaseApp app, StringBuilder sb ) {
		StringUtils.appendHeader( level, sb, ": ", getTypeName(), ", " );
		final List< ProfileState > profileStates = this.profileStates;
		if( false == profileStates.isEmpty() ) {
			final ArrayList< String > strProfileStates = new ArrayList<String>( profileStates.size() );
			for( ProfileState ps : profileStates ) {
				strProfileStates.add( "#" + ps.m_lId + " (" + ( ps.m_bActivated ? "activated" : "not activated" ) + ")" );
			}
			sb.append( strProfileStates.toString() ).append( "$\n" );
		} else {
			sb.append( "not specified" ).append( "$\n" );
		}
		if( negated ) {
			sb.append( "  NOT" ).append( "$\n" );
		}
	}

	/**
	 * Any entry whose id getProfileById does not resolve makes the condition invalid, although
	 * matches merely skips such an entry.
	 */
	@Override
	public boolean isValid() {
		final List< ProfileState > profileStates = this.profileStates;
		if( 0 == profileStates.size() ) {
			return false;
		}
		for( ProfileState ps : profileStates ) {
			final Profile2 profile = ps.findProfile();
			if( null == profile ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns on the first entry that holds. Entries with id 0 are skipped without being counted,
	 * while entries whose profile is not found count toward nValidCond but never match. Example:
	 * with entries [#0, #5 expecting not activated] and profile 5 being the user profile, the
	 * result is false with nValidCond 1, so a negated condition returns true. With only id 0
	 * entries, a negated condition still returns false.
	 */
	@Override
	public boolean matches() {
		final List< ProfileState > profileStates = this.profileStates;
		boolean profileMatched = false;
		int nValidCond = 0;
		for( ProfileState ps : profileStates ) {
			if( 0 == ps.m_lId ) {
				continue;
			}
			++nValidCond;
			final Profile2 profile = ps.findProfile();
			if( null == profile ) {
				continue;
			}
			final boolean isUserProfile = ProfileManager.SingletonHolder.INSTANCE.isUserProfile( profile );
			final boolean isRuleActivated = RuleManager.ProfileRegistryHolder.INSTANCE.isProfileActiveByRule( profile );

			boolean result = false;
			// An "activated" entry holds if either isUserProfile or isProfileActiveByRule is true,
			// and a "not activated" entry needs both to be false.
			if( ps.m_bActivated ) {
				result |= isUserProfile;
				result |= isRuleActivated;
			} else {
				result = !isUserProfile && !isRuleActivated;
			}
			if( result ) {
				profileMatched = true;
				break;
			}
		}
		// negation only applies when at least one state refers to a profile
		if( false == profileStates.isEmpty() && nValidCond >= 1 && negated ) {
			return !profileMatched;
		}
		return profileMatched;
	}

	@Override
	public String getTypeTag() {
		return "pfs";
	}

	@Override
	public String getTypeName() {
		return "ProfileState";
	}

	/**
	 * Each entry from takeFirst shows the profile name with the activation text lowercased in the
	 * current app locale, or the not_specified text if the profile is not found. joinLimited joins
	 * the parts, and negation prefixes a marker symbol.
	 */
	@Override
	public String getSummary() {
		final Context app = (CoreApp) BaseApp.getInstance();
		final List< ProfileState > profileStates = this.profileStates;
		String s;
		if( profileStates.isEmpty() ) {
			s = app.getString( R.string.not_specified );
		} else {
			final Iterable< ProfileState > states = CollectionUtilsKt.takeFirst( profileStates );
			final ArrayList< String > strList = new ArrayList< String >();
			for( ProfileState ps : states ) {
				final Profile2 profile = ps.findProfile();
				s = ( null == profile ? null :
					( profile.name + " (" +
						app.getString( ps.m_bActivated ? R.string.activated : R.string.not_activated ).toLowerCase( AppLocale.getCurrentLocale() ) + ")"
					) );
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
	 * The holder is cached in the view's tag, so a new BtViewHolder is made only when the tag
	 * holds something else.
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
	 * Sets setting31 whenever any entry exists, regardless of the negation flag or whether the
	 * entries resolve.
	 */
	@Override
	public void scheduleNextTrigger( final RuleContext ruleContext, final PrefSnapshot rule ) {
		final List< ProfileState > profileStates = this.profileStates;
		if( false == profileStates.isEmpty() ) {
			rule.setting31 = true;
		}
	}

	@Override
	public String getTitle() {
		return ( (CoreApp) BaseApp.getInstance() ).getString( R.string.cond_profile_state );
	}

	/**
	 * One entry holds a profile id and whether that profile is expected to be activated, and the
	 * no-arg form gives id 0 and true.
	 */
	final static public class ProfileState implements Parcelable {
		public long m_lId;
		public boolean m_bActivated;
		public ProfileState() {
			this( 0, true );
		}
		public ProfileState( long id, boolean activated ) {
			m_lId = id;
			m_bActivated = activated;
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
			if( !( o instanceof ProfileState ) ) {
				return false;
			}
			final ProfileState ps = (ProfileState)o;
			if( m_lId != ps.m_lId ) {
				return false;
			}
			return m_bActivated == ps.m_bActivated;
		}
		/**
		 * The hash is Long.hashCode of the id times 31 plus Boolean.hashCode of the flag, using
		 * the same two fields that equals compares.
		 */
		@Override
		public int hashCode() {
			return (int)( m_lId ^ ( m_lId >>> 32 ) ) * 31 + ( m_bActivated ? 1231 : 1237 );
		}
		@Override
		public String toString() {
			return "ProfileState(m_lId=" + m_lId + ", m_bActivated=" + m_bActivated + ")";
		}
		/**
		 * createFromParcel must read the long and then the int in this order, and the flag travels
		 * as 1 or 0.
		 */
		@Override
		public void writeToParcel( Parcel dest, int flags ) {
			dest.writeLong( m_lId );
			dest.writeInt( m_bActivated ? 1 : 0 );
		}
		public static final Parcelable.Creator< ProfileState > CREATOR =
				new Parcelable.Creator< ProfileState >() {
			@Override
			public ProfileState createFromParcel( Parcel in ) {
				return new ProfileState( in.readLong(), in.readInt() != 0 );
			}
			@Override
			public ProfileState[] newArray( int size ) {
				return new ProfileState[ size ];
			}
		};

		public Profile2 findProfile() {
			return ProfileManager.SingletonHolder.INSTANCE.getProfileById( m_lId );
		}
	}

}
