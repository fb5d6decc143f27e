package ru.sollenix.gymapplib.market;

/**
 * Store page of the free Gym Guide.
 */
public class GuideLiteMarketPage extends MarketPage {

    public GuideLiteMarketPage() {
        super("ru.sollenix.gymguide");
    }
}
