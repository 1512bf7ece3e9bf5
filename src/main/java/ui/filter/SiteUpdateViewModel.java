package ui.filter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import entity.Visit;

/**
 * State of the site location and image update screen: the site, the coordinates of the latest fix
 * and the chosen image (as the text the update sends).
 */
public class SiteUpdateViewModel extends ViewModel {

    private Visit site;
    private Double latitude;
    private Double longitude;
    private final MutableLiveData<String> image = new MutableLiveData<>();

    public Visit getSite() {
        return site;
    }

    public void setSite(Visit site) {
        this.site = site;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public LiveData<String> getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image.setValue(image);
    }
}
