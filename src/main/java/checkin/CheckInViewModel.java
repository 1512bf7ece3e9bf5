package checkin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;

/**
 * Activity-scoped holder of the check-in request that the check-in screen hands back. The screen
 * that asked for it observes the request, sends it, and sets it back to null so that it is not sent
 * again when observation restarts.
 */
public class CheckInViewModel extends ViewModel {

    private final MutableLiveData<EngagementCheckInRequestDto> checkInRequest = new MutableLiveData<>();

    public LiveData<EngagementCheckInRequestDto> getCheckInRequest() {
        return checkInRequest;
    }

    public void setCheckInRequest(EngagementCheckInRequestDto request) {
        checkInRequest.setValue(request);
    }
}
