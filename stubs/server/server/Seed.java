// Stand-in for the app's booking server (the real one can't be had): the seed data it starts
// with. Contract in ../shared/api.md; the server itself is BookingServer.java.
package server;

import java.util.List;

/** All seed data of the stand-in booking server. Fares are computed from these tariffs. */
final class Seed {
    private Seed() {
    }

    /** GST in percent on every fare. */
    static final int TAX_PERCENT = 5;
    /** Local: minimum hours / km charged per day, full day (tripTypeOption 4) and half day (5). */
    static final int FULL_DAY_HOURS = 8, FULL_DAY_KM = 80, HALF_DAY_HOURS = 4, HALF_DAY_KM = 40;
    /** Transfer: waiting time included, in minutes. */
    static final int TRANSFER_FREE_WAIT_MINUTES = 30;
    /** Night charge per night, shown with local and transfer bookings. */
    static final int NIGHT_CHARGE = 250;
    /** Cancellation: deduction in percent when less than this many hours are left, else the lower one. */
    static final int CANCEL_LATE_HOURS = 24, CANCEL_LATE_PERCENT = 50, CANCEL_EARLY_PERCENT = 10;
    /** Cancellation: smallest deduction in rupees (never more than was paid). */
    static final int CANCEL_MIN_DEDUCTION = 100;
    /** A card refund reaches the customer this many days after the cancellation; wallet refunds at once. */
    static final int CARD_REFUND_DAYS = 7;
    /** Deals can be booked only this many hours ahead of the pickup. */
    static final int DEAL_LEAD_HOURS = 4;

    record City(String id, String name, List<String> vehicleIds) {
    }

    /** transfer6/7/8: airport, railway station, area & hotel transfer fares. */
    record Vehicle(String id, String name, String category, int seats, String photo, int perKm,
                   int fullDay, int halfDay, int extraHour, int transfer6, int transfer7, int transfer8,
                   int waitingPerHour, int driverPerDay, int minKmPerDay) {
    }

    /** One-way road distance; the same both ways. */
    record Distance(String a, String b, int km) {
    }

    /** Outstation offer on a route (either way) for one vehicle: rates that replace the tariff's. */
    record Offer(String a, String b, String vehicleId, int perKm, int minKmPerDay) {
    }

    /**
     * One-way deal from -> to. Its date is today + dayOffset, or (dayOffset null) any date from
     * windowFrom to windowTo (d-M-yyyy). status: 0 bookable, 1 sold out, 2 in process. Pickup
     * between fromTime and toTime (HH:mm).
     */
    record Deal(String id, String from, String to, String vehicleId, Integer dayOffset, String windowFrom,
                String windowTo, int dealFare, int basicFare, String status, String fromTime, String toTime) {
    }

    /** ctype "0" discount, "1" cashback; the value is percent of the basic amount, at most max. */
    record Coupon(String id, String code, String ctype, int percent, int max) {
    }

    record User(String uId, String firstName, String email, String mobile, int balance) {
    }

    record Terms(String travelTypeOption, String tripTypeOption, List<String> lines) {
    }

    /**
     * A booking made before the server started, as /bookingRequestNew/ would take it; dayOffset is
     * the travel date from today; status 0-4; cancelledDaysAgo >= 0 means it was cancelled then.
     */
    record PastBooking(String crn, String uId, String tripType, String tripRoot, String pickupCity, String dropCity,
                       String vehicleName, int dayOffset, String pickupTime, int days, String paymentMode,
                       int status, int cancelledDaysAgo, String driverName, String driverMobile, String vehicleNumber) {
    }

    static final List<Vehicle> VEHICLES = List.of(
            new Vehicle("1", "Tata Indica", "Compact", 4, "indica.png", 9, 1600, 900, 80, 700, 600, 500, 100, 250, 250),
            new Vehicle("2", "Swift Dzire", "Sedan", 4, "dzire.png", 11, 2000, 1100, 100, 900, 800, 650, 120, 300, 250),
            new Vehicle("3", "Toyota Etios", "Sedan", 4, "etios.png", 12, 2200, 1200, 110, 1000, 850, 700, 120, 300, 250),
            new Vehicle("4", "Toyota Innova", "SUV", 6, "innova.png", 14, 2800, 1600, 150, 1300, 1150, 950, 150, 350, 300));

    static final List<City> CITIES = List.of(
            new City("1", "New Delhi", List.of("1", "2", "4")),
            new City("2", "Navi Mumbai", List.of("1", "2", "3", "4")),
            new City("3", "Mumbai", List.of("1", "2", "3", "4")),
            new City("4", "Pune", List.of("2", "4")),
            new City("5", "Agra", List.of("1", "2")),
            new City("6", "Jaipur", List.of("2", "3", "4")),
            new City("7", "Lonavala", List.of()));

    static final List<Distance> DISTANCES = List.of(
            new Distance("New Delhi", "Agra", 230),
            new Distance("New Delhi", "Jaipur", 280),
            new Distance("Agra", "Jaipur", 240),
            new Distance("Mumbai", "Pune", 150),
            new Distance("Navi Mumbai", "Pune", 120),
            new Distance("Mumbai", "Navi Mumbai", 25),
            new Distance("Mumbai", "Lonavala", 85),
            new Distance("Navi Mumbai", "Lonavala", 65),
            new Distance("Pune", "Lonavala", 65),
            new Distance("New Delhi", "Navi Mumbai", 1420));

    static final List<Offer> OFFERS = List.of(
            new Offer("Mumbai", "Pune", "2", 10, 200));

    static final List<Deal> DEALS = List.of(
            new Deal("701", "New Delhi", "Agra", "2", 2, null, null, 1500, 2800, "0", "06:00", "10:00"),
            new Deal("702", "New Delhi", "Agra", "4", 2, null, null, 2400, 3600, "1", "07:00", "11:00"),
            new Deal("703", "New Delhi", "Agra", "1", 2, null, null, 1200, 2300, "2", "08:30", "12:00"),
            new Deal("704", "New Delhi", "Agra", "2", 0, null, null, 1400, 2800, "0", "00:00", "23:55"),
            new Deal("705", "Mumbai", "Pune", "3", null, "1-1-2025", "31-12-2035", 1300, 2100, "0", "09:00", "18:00"));

    static final List<Coupon> COUPONS = List.of(
            new Coupon("11", "SAVE10", "0", 10, 250),
            new Coupon("12", "CASH5", "1", 5, 300));

    static final List<User> USERS = List.of(
            new User("101", "Asha Verma", "asha.verma@example.com", "9876543210", 20000));

    static final List<Terms> TERMS = List.of(
            new Terms("2", "4", List.of("Full day: 8 hours / 80 km per day; extra hours and km are charged at the rates shown.",
                    "Tolls, parking and state taxes are paid by the traveller.")),
            new Terms("2", "5", List.of("Half day: 4 hours / 40 km; extra hours and km are charged at the rates shown.",
                    "Tolls and parking are paid by the traveller.")),
            new Terms("3", "6", List.of("Airport transfer: 30 minutes of waiting are free; then the waiting charge per hour applies.",
                    "Airport entry and parking are paid by the traveller.")),
            new Terms("3", "7", List.of("Railway station transfer: 30 minutes of waiting are free; then the waiting charge per hour applies.")),
            new Terms("3", "8", List.of("Area & hotel transfer: one pickup and one drop inside the city.")),
            new Terms("1", "1", List.of("Round trip: the larger of the distance travelled and the minimum km per day is charged.",
                    "Driver charges are per day; tolls, parking and state taxes are extra.")),
            new Terms("1", "3", List.of("Multicity: the route runs through every stop and back to the start city.",
                    "Driver charges are per day; tolls, parking and state taxes are extra.")),
            new Terms("7", "12", List.of("Deal: one way only, within the usable km shown; extra km at the rate shown.",
                    "Pickup only inside the deal's time window, at least 4 hours ahead.")));

    static final List<PastBooking> PAST_BOOKINGS = List.of(
            new PastBooking("500001", "101", "2", "4", "Mumbai", "Mumbai", "Swift Dzire", -10, "9:00AM", 1, "19",
                    4, -1, "Suresh Patil", "9822000011", "MH 04 GJ 4521"),
            new PastBooking("500002", "101", "1", "1", "Mumbai", "Pune", "Toyota Innova", 3, "7:30AM", 2, "7",
                    2, 1, null, null, null));
}
