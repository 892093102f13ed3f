package pl.norvevia.next.Communication;

import java.util.ArrayList;

/**
 * List of cities, filled from the city list answer by CommunicationQuestions.FillCityList.
 */
public class CitiesList {
    private static ArrayList<City> citiesList = new ArrayList<City>();

    public static ArrayList<City> getCitiesList() {
        return citiesList;
    }

    public static void clear() {
        citiesList.clear();
    }

    /**
     * Non-static inner class, so creating one needs a CitiesList instance.
     */
    public class City {
        private String IdCity;
        private String CityName;

        public City(String idCity, String cityName) {
            IdCity = idCity;
            CityName = cityName;
        }

        public String getIdCity() {
            return IdCity;
        }

        public String getCityName() {
            return CityName;
        }
    }
}
