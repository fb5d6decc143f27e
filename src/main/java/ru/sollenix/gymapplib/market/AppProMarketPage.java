package ru.sollenix.gymapplib.market;

/**
 * Store page of the training diary PRO.
 */
public class AppProMarketPage extends MarketPage {

    public AppProMarketPage() {
        super("ru.sollenix.gymapppro");
    }
}
