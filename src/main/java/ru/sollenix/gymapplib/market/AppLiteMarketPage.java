package ru.sollenix.gymapplib.market;

/**
 * Store page of the free training diary.
 */
public class AppLiteMarketPage extends MarketPage {

    public AppLiteMarketPage() {
        super("ru.sollenix.gymapp");
    }
}
