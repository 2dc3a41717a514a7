/*
 * Holds one attribution result as public final fields plus interface getters, with nested value
 * types for campaign, channel, network and recruiter. The outer class and each nested type define
 * equals and hashCode over all their fields, so instances can be compared or used as keys after
 * parsing. Optional references go through equalsNullable in equals and are skipped in hashCode,
 * which keeps the two consistent when a field is null. CampaignData, ChannelData and NetworkData
 * share id-and-name equality through NamedId and add their own fields on top.
 */
package io.belriza;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

/**
 * Immutable attribution result. campaign and channel are annotated nullable, and equals and
 * hashCode treat them as optional, so either may be unset whenever those methods are
 * called.
 */
public class AttributionData implements AttributionResponse {
	public final UUID userId;
	public final UUID installId;
	public final String userType;
	public final @Nullable Campaign campaign;
	public final String type;
	public final @Nullable Channel channel;
	public final Network network;
	public final @Nullable String sourceId;
	public final @Nullable String sourceBundleId;
	public final @Nullable String sourcePlacement;
	public final @Nullable String adsetId;
	public final @Nullable Recruiter recruiter;
	public final Date createdAt;

	public AttributionData(
		UUID userId,
		UUID installId,
		String userType,
		@Nullable Campaign campaign,
		String type,
		@Nullable Channel channel,
		Network network,
		@Nullable String sourceId,
		@Nullable String sourceBundleId,
		@Nullable String sourcePlacement,
		@Nullable String adsetId,
		@Nullable Recruiter recruiter,
		Date createdAt
	) {
		this.userId = userId;
		this.installId = installId;
		this.userType = userType;
		this.campaign = campaign;
		this.type = type;
		this.channel = channel;
		this.network = network;
		this.sourceId = sourceId;
		this.sourceBundleId = sourceBundleId;
		this.sourcePlacement = sourcePlacement;
		this.adsetId = adsetId;
		this.recruiter = recruiter;
		this.createdAt = createdAt;
	}

	/**
	 * Returns true when both references are identical, which covers both being null, and otherwise
	 * asks o1.equals; a null o1 against a non-null o2 gives false, so equalsNullable(null, "x") is
	 * false while equalsNullable(null, null) is true.
	 */
	public static boolean equalsNullable(Object o1, @Nullable Object o2) {
		return (o1 == o2) || (o1 != null && o1.equals(o2));
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		// Requiring the exact runtime class means an instance of any subclass never equals an
		// AttributionData, even with identical fields.
		if (obj == null || getClass() != obj.getClass()) return false;

		AttributionData that = (AttributionData) obj;

		// network uses its own equals; campaign, channel and the five optional fields go through
		// equalsNullable.
		return (userId.equals(that.userId) &&
			installId.equals(that.installId) &&
			userType.equals(that.userType) &&
			equalsNullable(campaign, that.campaign) &&
			type.equals(that.type) &&
			equalsNullable(channel, that.channel) &&
			network.equals(that.network) &&
			equalsNullable(sourceId, that.sourceId) &&
			equalsNullable(sourceBundleId, that.sourceBundleId) &&
			equalsNullable(sourcePlacement, that.sourcePlacement) &&
			equalsNullable(adsetId, that.adsetId) &&
			equalsNullable(recruiter, that.recruiter) &&
			createdAt.equals(that.createdAt));
	}

	@Override
	public String getAdsetId() {
		return adsetId;
	}

	/**
	 * May return null, since campaign is nullable and stored exactly as passed to the constructor.
	 */
	@Override
	public Campaign getCampaign() {
		return campaign;
	}

	/**
	 * May return null for the same reason as getCampaign.
	 */
	@Override
	public Channel getChannel() {
		return channel;
	}

	@Override
	public Date getCreatedAt() {
		return createdAt;
	}

	@Override
	public UUID getInstallId() {
		return installId;
	}

	@Override
	public Network getNetwork() {
		return network;
	}

	@Override
	public @Nullable Recruiter getRecruiter() {
		return recruiter;
	}

	@Override
	public @Nullable String getSourceBundleId() {
		return sourceBundleId;
	}

	@Override
	public @Nullable String getSourceId() {
		return sourceId;
	}

	@Override
	public @Nullable String getSourcePlacement() {
		return sourcePlacement;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public UUID getUserId() {
		return userId;
	}

	@Override
	public String getUserType() {
		return userType;
	}

	@Override
	public int hashCode() {
		// Chains field hashes with the multiplier 31 in declaration order, so reordering steps
		// changes every hash; with userId hashing to 1 and installId to 2, the running value after
		// the installId step is 31 * 1 + 2 = 33.
		int result = userId.hashCode();
		result = 31 * result + installId.hashCode();
		result = 31 * result + userType.hashCode();
		// A null optional field is skipped rather than mixed in as zero; equal objects have the
		// same fields null, so they still hash alike.
		if (campaign != null)
			result = 31 * result + campaign.hashCode();
		result = 31 * result + type.hashCode();
		if (channel != null)
			result = 31 * result + channel.hashCode();
		result = 31 * result + network.hashCode();
		if (sourceId != null)
			result = 31 * result + sourceId.hashCode();
		if (sourceBundleId != null)
			result = 31 * result + sourceBundleId.hashCode();
		if (sourcePlacement != null)
			result = 31 * result + sourcePlacement.hashCode();
		if (adsetId != null)
			result = 31 * result + adsetId.hashCode();
		if (recruiter != null)
			result = 31 * result + recruiter.hashCode();
		result = 31 * result + createdAt.hashCode();
		return result;
	}

	/**
	 * Adds a campaign type and an organic flag to the id and name held by NamedId.
	 */
	public static class CampaignData extends NamedId implements Campaign {

		public final String type;

		public final boolean organic;

		public CampaignData(int id, String name, String type, boolean organic) {
			super(id, name);

			this.type = type;
			this.organic = organic;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof CampaignData)) return false;
			// The superclass check compares id and name before the fields declared here are looked
			// at.
			if (!super.equals(obj)) return false;

			CampaignData that = (CampaignData) obj;

			return (type.equals(that.type) &&
				organic == that.organic);
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + type.hashCode();
			// Boolean.hashCode yields 1231 for true and 1237 for false.
			result = 31 * result + Boolean.valueOf(organic).hashCode();
			return result;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public boolean isOrganic() {
			return organic;
		}
	}

	public static class ChannelData extends NamedId implements Channel {

		public final boolean incent;

		public ChannelData(int id, String name, boolean incent) {
			super(id, name);
			this.incent = incent;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof ChannelData)) return false;
			if (!super.equals(obj)) return false;

			ChannelData that = (ChannelData) obj;

			return incent == that.incent;
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			// Uses the same 1231 and 1237 constants that Boolean.hashCode returns, matching how
			// CampaignData hashes its flag.
			result = 31 * result + (incent ? 1231 : 1237);
			return result;
		}

		@Override
		public boolean isIncent() {
			return incent;
		}
	}

	/**
	 * Base value type whose equality and hash depend on id and name only.
	 */
	public static class NamedId implements IdString {
		public final int id;
		public final String name;

		public NamedId(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof NamedId)) return false;

			NamedId namedId = (NamedId) obj;

			return (id == namedId.id &&
				name.equals(namedId.name));
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int hashCode() {
			// Starts from the id itself, so id 7 with a name hashing to 5 gives 31 * 7 + 5 = 222.
			int result = id;
			result = 31 * result + name.hashCode();
			return result;
		}
	}

	/**
	 * Adds nothing to NamedId, so two networks are equal exactly when id and name match.
	 */
	public static class NetworkData extends NamedId implements Network {

		public NetworkData(int id, String name) {
			super(id, name);
		}
	}

	/**
	 * Value type for recruiter details; all four strings take part in equals and hashCode.
	 */
	public static class RecruiterData implements Recruiter {

		public final String advertiserId;
		public final String userId;
		public final String packageId;
		public final String platform;

		public RecruiterData(
				String advertiserId,
				String userId,
				String packageId,
				String platform
		) {
			this.advertiserId = advertiserId;
			this.userId = userId;
			this.packageId = packageId;
			this.platform = platform;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj) return true;
			// The exact-class check keeps subclasses from comparing equal to a RecruiterData.
			if (obj == null || getClass() != obj.getClass()) return false;

			RecruiterData that = (RecruiterData) obj;

			return (advertiserId.equals(that.advertiserId) &&
					userId.equals(that.userId) &&
					packageId.equals(that.packageId) &&
					platform.equals(that.platform));
		}

		@Override
		public String getAdvertiserId() {
			return advertiserId;
		}

		@Override
		public String getPackageId() {
			return packageId;
		}

		@Override
		public String getPlatform() {
			return platform;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public int hashCode() {
			int result = advertiserId.hashCode();
			result = 31 * result + userId.hashCode();
			result = 31 * result + packageId.hashCode();
			result = 31 * result + platform.hashCode();
			return result;
		}
	}
}
