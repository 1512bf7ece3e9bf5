package repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.database.DistributorDao;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorLastVisitOrderDto;
import com.dalveno.generic.dto.MarketDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import entity.Distributor;
import mapper.DistributorMapper;

/**
 * The stored distributors: LiveData reads for the list and details screens, background writes of
 * the server's replies and of visit stamps, and a synchronous lookup by id (as a DTO) for the
 * pending-visit snackbars.
 */
public class DistributorRepository {

	private static DistributorRepository instance;

	private final AppDatabase database;
	private final DistributorDao distributorDao;

	private DistributorRepository(AppDatabase database) {
		this.database = database;
		this.distributorDao = database.distributorDao();
	}

	/**
	 * Uses the application's database.
	 */
	public DistributorRepository(Context context) {
		this(((DalveNoApplication) context.getApplicationContext()).getDatabase());
	}

	/**
	 * One repository per database; a different database (a test's) gets a new one.
	 */
	public static synchronized DistributorRepository getInstance(AppDatabase database) {
		if (instance == null || instance.database != database) {
			instance = new DistributorRepository(database);
		}
		return instance;
	}

	public LiveData<Distributor> getDistributor(Long id) {
		return distributorDao.getById(id);
	}

	/**
	 * All stored distributors, by name.
	 */
	public LiveData<List<Distributor>> getDistributors() {
		return distributorDao.getAll();
	}

	public LiveData<List<Distributor>> getDistributorsByIds(List<Long> ids) {
		return distributorDao.getByIds(ids);
	}

	/**
	 * The stored distributors that have the market in their market list, by name.
	 */
	public LiveData<List<Distributor>> getDistributorsByMarket(Long marketId) {
		MediatorLiveData<List<Distributor>> result = new MediatorLiveData<>();
		result.addSource(distributorDao.getAll(), distributors -> {
			List<Distributor> inMarket = new ArrayList<>();
			if (distributors != null) {
				for (Distributor distributor : distributors) {
					if (hasMarket(distributor, marketId)) {
						inMarket.add(distributor);
					}
				}
			}
			result.setValue(inMarket);
		});
		return result;
	}

	/**
	 * The distinct markets (by id) of the stored distributors, by name.
	 */
	public LiveData<List<MarketDTO>> getMarkets() {
		MediatorLiveData<List<MarketDTO>> result = new MediatorLiveData<>();
		result.addSource(distributorDao.getAll(), distributors -> {
			Map<Long, MarketDTO> markets = new LinkedHashMap<>();
			if (distributors != null) {
				for (Distributor distributor : distributors) {
					if (distributor.getMarketList() == null) {
						continue;
					}
					for (MarketDTO market : distributor.getMarketList()) {
						if (market != null && market.getId() != null && !markets.containsKey(market.getId())) {
							markets.put(market.getId(), market);
						}
					}
				}
			}
			List<MarketDTO> sorted = new ArrayList<>(markets.values());
			Collections.sort(sorted, (a, b) -> String.valueOf(a.getMarketName())
					.compareToIgnoreCase(String.valueOf(b.getMarketName())));
			result.setValue(sorted);
		});
		return result;
	}

	/**
	 * Synchronous, for the snackbar that opens a pending visit: null when the distributor is not
	 * stored. Runs after the writes queued before it.
	 */
	public DistributorDTO findById(Long id) {
		Distributor distributor = AppDatabase.callAfterWrites(() -> distributorDao.findById(id));
		return distributor == null ? null : DistributorMapper.toDto(distributor);
	}

	public void saveDistributor(DistributorDTO distributor) {
		List<DistributorDTO> distributors = new ArrayList<>();
		distributors.add(distributor);
		saveDistributors(distributors);
	}

	/**
	 * Inserts or replaces the distributors of the server's reply.
	 */
	public void saveDistributors(List<DistributorDTO> distributors) {
		if (distributors == null) {
			return;
		}
		List<Distributor> entities = new ArrayList<>();
		for (DistributorDTO dto : distributors) {
			if (dto != null && dto.getId() != null) {
				entities.add(toEntity(dto));
			}
		}
		AppDatabase.getWriteExecutor().execute(() -> distributorDao.insertAll(entities));
	}

	/**
	 * Stores each reported last visit and order on the distributor whose id is the entry's party id.
	 */
	public void saveVisits(List<DistributorLastVisitOrderDto> visits) {
		if (visits == null) {
			return;
		}
		AppDatabase.getWriteExecutor().execute(() -> {
			for (DistributorLastVisitOrderDto visit : visits) {
				if (visit != null && visit.getPartyId() != null) {
					distributorDao.updateLastVisitAndOrder(visit.getPartyId(), visit.getVisitDate(),
							visit.getOrderDate(), visit.getOrderAmount());
				}
			}
		});
	}

	public void updateLastVisitAndOrder(Long id, String visitDate, String orderDate, Double orderAmount) {
		AppDatabase.getWriteExecutor().execute(
				() -> distributorDao.updateLastVisitAndOrder(id, visitDate, orderDate, orderAmount));
	}

	/**
	 * Empties the table before the list is fetched again, so it is rebuilt from the server's reply
	 * only (as the site list does before a sync).
	 */
	public void refresh() {
		AppDatabase.getWriteExecutor().execute(distributorDao::deleteAll);
	}

	private static boolean hasMarket(Distributor distributor, Long marketId) {
		if (distributor == null || distributor.getMarketList() == null) {
			return false;
		}
		for (MarketDTO market : distributor.getMarketList()) {
			if (market != null && market.getId() != null && market.getId().equals(marketId)) {
				return true;
			}
		}
		return false;
	}

	private static Distributor toEntity(DistributorDTO dto) {
		Distributor distributor = new Distributor();
		distributor.setId(dto.getId());
		distributor.setName(dto.getName());
		distributor.setCode(dto.getCode());
		distributor.setAddress(dto.getAddress());
		distributor.setPhone(dto.getPhone());
		distributor.setContactPerson(dto.getContactPerson());
		distributor.setImage(dto.getImage());
		distributor.setLatitude(dto.getLatitude());
		distributor.setLongitude(dto.getLongitude());
		distributor.setLastVisitDate(dto.getLastVisitDate());
		distributor.setLastOrderDate(dto.getLastOrderDate());
		distributor.setLastOrderAmount(dto.getLastOrderAmount());
		distributor.setMarketList(dto.getMarketList());
		return distributor;
	}
}
