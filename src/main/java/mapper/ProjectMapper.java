/*
 * Builds a ProjectDTO from a stored Visit site: the plain columns are copied one to one, and the
 * two JSON text columns, project values and products, are parsed back into typed lists with Gson.
 */
package mapper;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.dto.ProjectValueDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import entity.Visit;

/**
 * Turns a stored project site into the ProjectDTO that an engagement carries.
 */
public class ProjectMapper {

	/**
	 * Null gives null. The stored JSON lists (project values, products) become lists again.
	 */
	public static ProjectDTO toDto(Visit site) {
		if (site == null) {
			return null;
		}
		ProjectDTO dto = new ProjectDTO();
		dto.setId(site.getId());
		dto.setName(site.getName());
		dto.setCode(site.getCode());
		dto.setAddress(site.getAddress());
		dto.setContactPerson(site.getContactPerson());
		dto.setPhone(site.getPhone());
		dto.setOwner(site.getOwner());
		dto.setDescription(site.getDescription());
		dto.setType(site.getType());
		dto.setImage(site.getImage());
		dto.setImageUrl(site.getImageUrl());
		dto.setLink(site.getLink());
		dto.setStatus(site.getStatus());
		dto.setApprovalStatus(site.getApprovalStatus());
		dto.setVisitDate(site.getVisitDate());
		dto.setLatitude(site.getLatitude());
		dto.setLongitude(site.getLongitude());
		dto.setSiteTypeId(site.getSiteTypeId());
		dto.setRegionId(site.getRegionId());
		dto.setCategoryId(site.getCategoryId());
		dto.setMarketId(site.getMarketId());
		// One Gson instance serves both parses; the anonymous TypeToken subclasses carry the
		// element types, so Gson builds ProjectValueDTO and ProductDTO objects rather than generic
		// maps.
		Gson gson = new Gson();
		// A null column leaves the DTO's list unset rather than empty, and malformed JSON makes
		// Gson throw, which this method does not catch.
		if (site.getProjectValuesJson() != null) {
			List<ProjectValueDTO> values = gson.fromJson(site.getProjectValuesJson(),
					new TypeToken<List<ProjectValueDTO>>() {
					}.getType());
			dto.setProjectValues(values);
		}
		// ProductMenuBuilder parses this same column the same way, so both see the products in
		// their stored order.
		if (site.getProductsJson() != null) {
			List<ProductDTO> products = gson.fromJson(site.getProductsJson(),
					new TypeToken<List<ProductDTO>>() {
					}.getType());
			dto.setProducts(products);
		}
		return dto;
	}
}
