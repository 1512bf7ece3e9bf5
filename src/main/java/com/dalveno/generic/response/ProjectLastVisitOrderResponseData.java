package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProjectLastVisitOrderDto;
import java.io.Serializable;
import java.util.List;

/**
 * Reply to the project last visit call: one entry per project of the market.
 */
public class ProjectLastVisitOrderResponseData implements Serializable {
	private List<ProjectLastVisitOrderDto> content;

	public List<ProjectLastVisitOrderDto> getContent() {
		return content;
	}

	public void setContent(List<ProjectLastVisitOrderDto> content) {
		this.content = content;
	}
}
