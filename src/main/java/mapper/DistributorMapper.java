/*
 * Copies a stored Distributor's fields one by one into a new DistributorDTO, so screens and
 * engagements can carry the distributor without the entity.
 */
package mapper;

import com.dalveno.generic.dto.DistributorDTO;

import entity.Distributor;

/**
 * Turns a stored distributor into the DTO that intents and engagements carry.
 */
public class DistributorMapper {

	/**
	 * Null gives null.
	 */
	public static DistributorDTO toDto(Distributor distributor) {
		if (distributor == null) {
			return null;
		}
		// A fresh DTO on each call; only the thirteen fields set below are filled, and any other
		// DTO field stays as a new DTO has it.
		DistributorDTO dto = new DistributorDTO();
		dto.setId(distributor.getId());
		dto.setName(distributor.getName());
		dto.setCode(distributor.getCode());
		dto.setAddress(distributor.getAddress());
		dto.setPhone(distributor.getPhone());
		dto.setContactPerson(distributor.getContactPerson());
		dto.setImage(distributor.getImage());
		dto.setLatitude(distributor.getLatitude());
		dto.setLongitude(distributor.getLongitude());
		dto.setMarketList(distributor.getMarketList());
		dto.setLastVisitDate(distributor.getLastVisitDate());
		dto.setLastOrderDate(distributor.getLastOrderDate());
		dto.setLastOrderAmount(distributor.getLastOrderAmount());
		return dto;
	}

}
