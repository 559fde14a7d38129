/*
 * Holds one fetched ad: its text fields, media (icon, image, video, 3D model), campaign, target
 * URL, nested child ads, and the trackers for impression, click, video and 3D model events.
 * Package-private setters fill the object and skip null or out-of-range input, so the text fields
 * keep their empty defaults instead of turning null. Each public fire method takes one tracker
 * from its tracker group and passes it to fireTracker. fireTracker logs, then starts one
 * background request per tracker URL, using the Context given at construction. A fire method
 * called before its tracker group is set does nothing.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

public class AD {

	private static final String logTag = "htcAD.AD";

	/**
	 * Passed to each ADTrackingRequest built in fireTracker.
	 */
	private Context context = null;

	private String pid 		= "";
	private String title 	= "";
	private String subtitle = "";
	private String body 	= "";
	private String cta 		= "";
	private String cid 		= "";
	private String id 		= "";
	/**
	 * Stays AD_TYPE_UNKNOWN unless setADType receives a type whose isValid is true.
	 */
	private ADType adType 	= ADType.AD_TYPE_UNKNOWN;
	/**
	 * Kept within 0 to 5 inclusive by setRating; 0 until a value in that range is set.
	 */
	private float rating 	= 0.0f;

	private ADImage icon 	= null;
	private ADImage image 	= null;
	private ADVideo video	= null;
	private ADCampaign campaign = null;
	/**
	 * Unlike the text fields this starts null, so getTargetURL returns null until setTargetURL
	 * gets a non-null value.
	 */
	private String targetURL;
	private AD3DModel model3D	= null;

	/**
	 * Each tracker group stays null until its setter runs; the matching fire methods check for
	 * that and return early.
	 */
	private ADImpressionTracker impressionTracker= null;
	private ADTracker clickTracker 				= null;
	private VideoADTracker videoTracker 		= null;
	private ThreeDModelADTracker model3DTracker = null;

	/**
	 * Only non-null ADs are ever added.
	 */
	private ArrayList<AD> childAds = new ArrayList<>();



	public AD(Context context) {
		this.context = context;
	}

	public String getPID() {return pid;}

	public String getTitle() {return title;}

	public String getSubtitle() {return subtitle;}

	public String getBody() {return body;}

	public String getCTA() {return cta;}

	public ADType getADType() {return adType;}

	public String getCID() {return cid;}

	public String getID() {return id;}

	public float getRating() {return rating;}

	public ADImage getIcon() {return icon;}

	public ADImage getImage() {return image;}

	public ADVideo getVideo() {return video;}

	public ADCampaign getCampaign() {return campaign;}

	public String getTargetURL() {return targetURL;}

	public AD3DModel get3DModel() {return this.model3D;}

	public ADImpressionTracker getImpressionTracker() {return impressionTracker;}

	public ADTracker getClickTracker() {return clickTracker;}

	public VideoADTracker getVideoADTracker() {return videoTracker;}

	public ThreeDModelADTracker get3DModelADTracker() {return model3DTracker;}

	public int getChildADCount() {return childAds.size();}

	/**
	 * An out-of-range index, including any index on an empty list, gives null instead of throwing.
	 */
	public AD getChildAD(int index) {
		if((index < 0) || (index >= childAds.size())) 
			return null;	

		return childAds.get(index);
	}

	public AD getChildAD(String extadURI) {
		String idStart = "extad://aid/";
		if (!extadURI.startsWith(idStart)) return null;
		String targetAdID = extadURI.substring(idStart.length());
		for (int i = 0; i < childAds.size(); ++i) {
			AD childAd = childAds.get(i);
			if (targetAdID.equals(childAd.getID())) return childAd;
		}
		return null;
	}

	/**
	 * Each call starts new requests, so firing twice reports twice; no fire method keeps track of
	 * what has already been sent.
	 */
	public void fireImpressionStartedTracking() {
		if(impressionTracker == null)	return;

		Logger.getInstance().i(logTag, "fireImpressionStartedTracking");

		fireTracker(impressionTracker.getStartedTracker());
	}

	public void fireImpressionCompletedTracking() {
		if(impressionTracker == null)	return;

		Logger.getInstance().i(logTag, "fireImpressionCompletedTracking");

		fireTracker(impressionTracker.getCompletedTracker());
	}

	public void fireClickTracking() {
		if(clickTracker == null)		return;

		Logger.getInstance().i(logTag, "fireClickTracking");

		fireTracker(clickTracker);
	}

	public void fireVideoStartedTracking() {
		if(videoTracker == null)	return;

		Logger.getInstance().i(logTag, "fireVideoStartedTracking");

		fireTracker(videoTracker.getStartedTracker());
	}

	public void fireVideoCompletedTracking() {
		if(videoTracker == null)	return;

		Logger.getInstance().i(logTag, "fireVideoCompletedTracking");

		fireTracker(videoTracker.getCompletedTracker());
	}

	/**
	 * The percent is only logged and passed on; VideoADTracker picks the tracker, and a null
	 * result is caught by fireTracker.
	 */
	public void fireVideoPercentageTracking(int percent) {
		if(videoTracker == null)	return;

		Logger.getInstance().i(logTag, "fireVideoPercentageTracking "+percent);

		fireTracker(videoTracker.getPercentageTracker(percent));
	}

	public void fireVideoActionTracking(int action) {
		if(videoTracker == null)	return;

		Logger.getInstance().i(logTag, "fireVideoActionTracking "+action);

		fireTracker(videoTracker.getActionTracker(action));
	}

	public void fireVideoDurationTracking(int duration) {
		if(videoTracker == null) return;

		Logger.getInstance().i(logTag, "fireVideoDurationTracking "+duration);

		fireTracker(videoTracker.getDurationTracker(duration));
	}


	public void fire3DModelStartedTracking() {
		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelStartedTracking");

		fireTracker(model3DTracker.getStartedTracker());
	}

	public void fire3DModelCompletedTracking() {
		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelCompletedTracking");

		fireTracker(model3DTracker.getCompletedTracker());
	}

	public void fire3DModelSkipTracking() {

		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelSkipTracking");

		fireTracker(model3DTracker.getSkipTracker());
	}

	public void fire3DModelDurationTracking() {
		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelDurationTracking");

		fireTracker(model3DTracker.getDurationTracker());
	}

	public void fire3DModelEngagementTracking() {
		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelEngagementTracking");

		fireTracker(model3DTracker.getEngagementTracker());
	}

	public void fire3DModelFocusTracking() {
		if(model3DTracker == null)	return;

		Logger.getInstance().i(logTag, "fire3DModelFocusTracking");

		fireTracker(model3DTracker.getFocusTracker());
	}



	void setPID(String value) {
		if(value != null) {
			this.pid = value;
		}
	}

	void setTitle(String value) {
		if(value != null) {
			this.title = value;
		}
	}

	void setSubtitle(String value) {
		if(value != null) {
			this.subtitle = value;
		}
	}

	void setBody(String value) {
		if(value != null) {
			this.body = value;
		}
	}

	/**
	 * Values outside 0 to 5 are ignored and the old rating is kept: 4.5 is stored, while 5.5 or -1
	 * leaves the rating as it was.
	 */
	void setRating(float value) {
		if(value >=0.0f && value <= 5.0f)
			this.rating = value;
	}

	void setCTA(String value) {
		if(value != null) {
			this.cta = value;
		}
	}

	/**
	 * AD_TYPE_UNKNOWN fails isValid and is ignored, so once a type is set it cannot be reset to
	 * unknown.
	 */
	void setADType(ADType value) {
		if(value.isValid()) {
			this.adType = value;
		}
	}

	void setCID(String value) {
		if(value != null) {
			this.cid = value;
		}
	}

	void setID(String value) {
		if(value != null) {
			this.id = value;
		}
	}

	void setIcon(ADImage value) {
		if(value != null) {
			this.icon = value;
		}
	}

	void setImage(ADImage value) {
		if(value != null) {
			this.image = value;
		}
	}

	void setVideo(ADVideo value) {
		if(value != null) {
			this.video = value;
		}
	}

	void setCampaign(ADCampaign value) {
		if(value != null) {
			this.campaign = value; 
		}
	}

	void setTargetURL(String value) {
		if(value != null) {
			this.targetURL = value;
		}
	}

	void set3DModel(AD3DModel value) {
		if(value != null) {
			this.model3D = value;
		}
	}

	void setImpressionTracker(ADImpressionTracker tracker) {
		if(tracker != null) {
			this.impressionTracker = tracker;
		}
	}

	void setClickTracker(ADTracker tracker) {
		if(tracker != null) {
			this.clickTracker = tracker;
		}
	}

	void setVideoADTracker(VideoADTracker tracker) {
		if(tracker != null) {
			this.videoTracker = tracker;
		}
	}

	void set3DModelADTracker(ThreeDModelADTracker tracker) {
		if(tracker != null) {
			this.model3DTracker = tracker;
		}
	}

	/**
	 * Children keep insertion order, which is the index order used by getChildAD(int).
	 */
	void addChildAD(AD childAD) {
		if(childAD != null) {
			this.childAds.add(childAD);
		}
	}

	// Sends every URL of the tracker on its own background thread.
	private void fireTracker(ADTracker tracker) {
		// Catches a null tracker from a group's getter: a warning is logged and nothing is sent.
		if(tracker == null) {
			Logger.getInstance().w("FireTracking invalid tracker!");
			return;
		}

		Logger.getInstance().i(logTag, "FireTracking count:" + tracker.getURLCount());
		// getURL(i) is read per index, so placeholders are filled at fire time with the parameter
		// values the tracker holds at that moment.
		for(int i = 0; i < tracker.getURLCount(); i++)
		{
			ADTrackingRequest request = new ADTrackingRequest(this.context, tracker.getURL(i));
			// No pool is used, so a tracker with three URLs starts three threads and the caller
			// never waits on the network.
			new Thread(new TrackingRequestRunnable(this, request)).start();
		}
	}
}
