/*
 * Listens to GlobalMarketPlus API events at MONITOR priority and tells FormManager to invalidate
 * after market, auction and mail changes. Transaction results pass the trader and merchandise UID
 * to transactionFinished; every other handler calls invalidate. Bid, sell, buy and mail handlers
 * skip cancelled events, while result, end and data-loaded events are handled either way.
 */
package dev.che1s.globalmarketplusbedrock;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import studio.trc.bukkit.globalmarketplus.api.event.AuctionBidEvent;
import studio.trc.bukkit.globalmarketplus.api.event.AuctionEndEvent;
import studio.trc.bukkit.globalmarketplus.api.event.AuctionResultEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailDeleteAllEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailDeleteEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailPickupAllEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailPickupEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MailSendEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchandiseBuyEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchandiseSellEvent;
import studio.trc.bukkit.globalmarketplus.api.event.MerchantDataLoadedEvent;
import studio.trc.bukkit.globalmarketplus.api.event.TransactionResultEvent;

final class GmpEvents implements Listener {
    private final FormManager manager;
    GmpEvents(FormManager manager) { this.manager = manager; }

    /**
     * MONITOR runs after other listeners have decided, and the handlers here only read each event,
     * never change it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void transaction(TransactionResultEvent e) {
        manager.transactionFinished(e.getTrader(), e.getMerchandise().getMerchandiseUID()); }
    @EventHandler(priority = EventPriority.MONITOR)
    public void auction(AuctionResultEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR)
    public void end(AuctionEndEvent e) { manager.invalidate(); }
    /**
     * Cancelled bids, listings, purchases and mail actions changed nothing, so ignoreCancelled
     * skips them.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void bid(AuctionBidEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void sell(MerchandiseSellEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void buy(MerchandiseBuyEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void pickup(MailPickupEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void pickupAll(MailPickupAllEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void delete(MailDeleteEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void deleteAll(MailDeleteAllEvent e) { manager.invalidate(); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void send(MailSendEvent e) { manager.invalidate(); }
    /**
     * Fires when merchant data finishes loading, so anything built before the load is invalidated.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void loaded(MerchantDataLoadedEvent e) { manager.invalidate(); }
}
