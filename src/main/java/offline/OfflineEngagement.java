package offline;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An engagement saved on the device for VisitWorker to send later: the EngagementDTO as JSON, whom
 * it is for, the pending engagement's id and a random request code (0 to 30).
 */
@Entity(tableName = "offline_engagement")
public class OfflineEngagement {

	@PrimaryKey(autoGenerate = true)
	private long id;
	private String json;
	private String visitFor;
	private Long engagementId;
	private Long requestCode;

	public OfflineEngagement() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getVisitFor() {
		return visitFor;
	}

	public void setVisitFor(String visitFor) {
		this.visitFor = visitFor;
	}

	public Long getEngagementId() {
		return engagementId;
	}

	public void setEngagementId(Long engagementId) {
		this.engagementId = engagementId;
	}

	public Long getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(Long requestCode) {
		this.requestCode = requestCode;
	}
}
