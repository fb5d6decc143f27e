package ru.sollenix.gymapplib.market;

/**
 * Store page of Gym Guide PRO.
 */
public class GuideProMarketPage extends MarketPage {

    public GuideProMarketPage() {
        super("ru.sollenix.gymguidepro");
    }
}
