package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A site type offered by the site filter sheet; Serializable, as a part of the filter.
 */
@Entity(tableName = "site_type")
public class SiteType implements Serializable {

	@PrimaryKey
	@NonNull
	private Long id;
	private String name;

	public SiteType() {
	}

	public Long getId() {
		return id;
	}

	public void setId(@NonNull Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
