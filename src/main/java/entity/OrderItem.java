package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An engagement activity stored at sign-in; allowedDistance is the radius in metres within which
 * an engagement may be made (null or 0 means no limit).
 */
@Entity(tableName = "order_item")
public class OrderItem {

	@PrimaryKey
	@NonNull
	private Long id;
	private String name;
	private Double allowedDistance;

	public OrderItem() {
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

	public Double getAllowedDistance() {
		return allowedDistance;
	}

	public void setAllowedDistance(Double allowedDistance) {
		this.allowedDistance = allowedDistance;
	}
}
