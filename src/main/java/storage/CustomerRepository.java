package storage;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.database.CustomerDao;
import com.dalveno.generic.dto.CustomerDTO;

import java.util.ArrayList;
import java.util.List;

import entity.Customer;

/**
 * The customers stored at sign-in, looked up by id (as a DTO) when a pending visit belongs to a
 * customer.
 */
public class CustomerRepository {

	private final CustomerDao customerDao;

	/**
	 * Uses the application's database.
	 */
	public CustomerRepository(Context context) {
		AppDatabase database = ((DalveNoApplication) context.getApplicationContext()).getDatabase();
		this.customerDao = database.customerDao();
	}

	/**
	 * Synchronous, for the snackbar that opens a pending visit: null when the customer is not stored.
	 * Runs after the writes queued before it.
	 */
	public CustomerDTO findById(Long id) {
		Customer customer = AppDatabase.callAfterWrites(() -> customerDao.findById(id));
		if (customer == null) {
			return null;
		}
		CustomerDTO dto = new CustomerDTO();
		dto.setId(customer.getId());
		dto.setName(customer.getName());
		dto.setCode(customer.getCode());
		dto.setAddress(customer.getAddress());
		dto.setPhone(customer.getPhone());
		dto.setLatitude(customer.getLatitude());
		dto.setLongitude(customer.getLongitude());
		dto.setDistributorId(customer.getDistributorId());
		return dto;
	}

	/**
	 * Inserts or replaces the customers, in the background.
	 */
	public void saveCustomers(List<CustomerDTO> customers) {
		if (customers == null) {
			return;
		}
		List<Customer> entities = new ArrayList<>();
		for (CustomerDTO dto : customers) {
			if (dto == null || dto.getId() == null) {
				continue;
			}
			Customer customer = new Customer();
			customer.setId(dto.getId());
			customer.setName(dto.getName());
			customer.setCode(dto.getCode());
			customer.setAddress(dto.getAddress());
			customer.setPhone(dto.getPhone());
			customer.setLatitude(dto.getLatitude());
			customer.setLongitude(dto.getLongitude());
			customer.setDistributorId(dto.getDistributorId());
			entities.add(customer);
		}
		AppDatabase.getWriteExecutor().execute(() -> customerDao.insertAll(entities));
	}
}
