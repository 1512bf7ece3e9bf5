package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A site category offered by the site filter sheet; Serializable, as a part of the filter.
 */
@Entity(tableName = "category")
public class Category implements Serializable {

	@PrimaryKey
	@NonNull
	private Long id;
	private String name;

	public Category() {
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
