/*
 * Room entity for the key_value_record table, holding one string value per unique string key. Its
 * columns are named record_key and record_value rather than after the fields.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored key/value record, such as today's work schedule (JSON) under
 * WORK_SCHEDULE_OF_TODAY_DATE_AND_TIME.
 */
@Entity(tableName = "key_value_record")
public class WorkScheduleRecord {

	/**
	 * The key is the primary key, so a second value under the same key maps to the same row.
	 */
	@PrimaryKey
	@NonNull
	@ColumnInfo(name = "record_key")
	private String key;
	/**
	 * May be null, since only the key column is marked non-null.
	 */
	@ColumnInfo(name = "record_value")
	private String value;

	public WorkScheduleRecord() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(@NonNull String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
