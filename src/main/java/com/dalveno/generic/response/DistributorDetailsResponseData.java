/*
 * Wrapper around one DistributorDTO, forming the data part of DistributorDetailsResponse; Jackson
 * ignores unknown JSON properties here, so extra server fields do not break reading.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * The data of the distributor details reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributorDetailsResponseData implements Serializable {
	private DistributorDTO distributor;

	public DistributorDTO getDistributor() {
		return distributor;
	}

	public void setDistributor(DistributorDTO distributor) {
		this.distributor = distributor;
	}
}
