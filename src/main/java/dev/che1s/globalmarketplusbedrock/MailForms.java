/*
 * Shows a player's item mailbox as forms and routes every mail action through market commands.
 * open filters the owner's mails by the viewer's profile category and a State, orders them by the
 * viewer's mail sort or shuffles them for RANDOM, and hands them to ui.list with callbacks that
 * reopen the same state and page. detail shows one mail and offers pickup, delete and container
 * view. Each of those actions fetches the mail again through live, so the permission and owner
 * checks run at press time. Bulk and single actions go through manager.actions.submit with the
 * mailbox owner's name and a callback that rebuilds the previous screen.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

import studio.trc.bukkit.globalmarketplus.api.Mailbox;
import studio.trc.bukkit.globalmarketplus.api.Merchant;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMail;
import studio.trc.bukkit.globalmarketplus.mailbox.ItemMailSort;
import studio.trc.bukkit.globalmarketplus.tool.Category;

final class MailForms {
    /**
     * Filters for the list: READY hides picked-up and expired mails, ALL hides none, and EXPIRED
     * and PICKED_UP keep only their kind, so a mail that is both expired and picked up shows under
     * both. Declaration order sets the order of the switch buttons in open.
     */
    enum State {
        READY,
        ALL,
        EXPIRED,
        PICKED_UP
    }

    private final FormManager manager;
    private final FormUi ui;

    MailForms(FormManager manager) {
        this.manager = manager;
        ui = manager.ui;
    }

    /**
     * Every entry point needs Mailbox.GUI, and a mailbox whose owner is not the player also needs
     * Mailbox.GUI.For-Others. Both checks run before any mail data is read.
     */
    private void access(Player player, UUID owner) {
        GmpAccess.require(player, "Mailbox.GUI");
        if (!owner.equals(player.getUniqueId())) {
            GmpAccess.require(player, "Mailbox.GUI.For-Others");
        }
    }

    void open(Player player, UUID owner, State state, int page) {
        access(player, owner);
        Merchant viewer = MarketService.getMerchant(player);
        Category category = viewer.getProfile().getCategory();
        List<ItemMail> list = new ArrayList<>();
        for (ItemMail mail : MarketService.mails(owner)) {
            // The category comes from the viewer's profile, not the owner's. A null category
            // disables that filter, and null mails are skipped.
            if (mail == null || category != null && !category.inCategory(mail)) {
                continue;
            }
            if (state == State.READY && (mail.isPickedUp() || mail.isExpired())) {
                continue;
            }
            if (state == State.EXPIRED && !mail.isExpired()) {
                continue;
            }
            if (state == State.PICKED_UP && !mail.isPickedUp()) {
                continue;
            }
            list.add(mail);
        }
        ItemMailSort sort = viewer.getProfile().getItemMailSort();
        if (sort == null) {
            sort = ItemMailSort.getDefaultSort();
        }
        // RANDOM reshuffles on every open, including page changes. Other sorts break ties by
        // higher mail UID first, so equal mails 5 and 9 list 9 then 5 and keep that order between
        // opens.
        if ("RANDOM".equals(sort.getName())) {
            Collections.shuffle(list);
        } else {
            // The value is copied into an effectively final local because sort is reassigned above
            // and so cannot be captured by the lambda.
            ItemMailSort selected = sort;
            list.sort((a, b) -> {
                int result = a.compareTo(b, selected);
                return result == 0 ? Long.compare(b.getMailUID(), a.getMailUID()) : result;
            });
        }
        // The mailbox is needed for its owner name, which appears in the title and is the target
        // of the pickup and delete commands.
        Mailbox mailbox = MarketService.require(Mailbox.getMailbox(owner), I18n.text("errors.mailbox-not-loaded"));
        String name = mailbox.getOwnerName();
        FormUi.Screen screen = ui.list(
                player,
                ui.text.get("form.list.mailbox-title"),
                I18n.text("labels.mailbox") + name + I18n.text("labels.show-line") + label(state),
                list,
                page,
                entry -> ui.text.resolve(player, ui.text.get("form.list.button-mail"), placeholders(entry))
                        + (entry.isPickedUp() ? I18n.text("mail.picked-suffix") : entry.isExpired() ? I18n.text("mail.expired-suffix") : ""),
                ItemMail::getItem,
                (entry, current) -> detail(player, owner, entry.getMailUID(), () -> open(player, owner, state, current)),
                next -> open(player, owner, state, next),
                () -> manager.openMainForm(player),
                manager::invalidate
        );
        // Adds a button for every state except the current one. Switching always starts at page 0
        // because the filtered list changes length.
        for (State value : State.values()) {
            if (value != state) {
                screen.button(ButtonKind.MAIL, I18n.text("labels.show") + label(value), () -> open(player, owner, value, 0));
            }
        }
        // Confirming submits the bulk pickup for this mailbox and then returns to the same state
        // and page. Cancelling just reopens that view.
        screen.button(ButtonKind.COLLECT, I18n.text("mail.pickup-all"), () -> ui.confirm(
                player,
                I18n.text("mail.pickup-all-title"),
                I18n.text("mail.pickup-all-confirm"),
                () -> manager.actions.submit(player, "gmp mailbox pickup all " + name, () -> open(player, owner, state, page)),
                () -> open(player, owner, state, page)
        ));
        screen.button(ButtonKind.DELETE, I18n.text("mail.delete-all"), () -> ui.confirm(
                player,
                I18n.text("mail.delete-all-title"),
                I18n.text("mail.delete-all-confirm"),
                () -> manager.actions.submit(player, "gmp mailbox delete all " + name + " confirm", () -> open(player, owner, state, page)),
                () -> open(player, owner, state, page)
        ));
        screen.button(ButtonKind.SORT, I18n.text("profile.mail-sort"), () -> manager.profiles.sorts(player, true, () -> open(player, owner, state, page)));
        // send is called once, after the last button, so the screen goes out with all its buttons
        // attached.
        screen.button(ButtonKind.CATEGORY, I18n.text("profile.categories"),
                () -> manager.profiles.categories(player, () -> open(player, owner, state, page))).send();
    }

    /**
     * Fetches a mail again by UID after the access checks. It throws MarketException when the
     * mail's owner differs from the mailbox being viewed, so a UID from another mailbox cannot be
     * acted on here.
     */
    private ItemMail live(Player player, UUID owner, long uid) {
        access(player, owner);
        ItemMail mail = MarketService.mail(owner, uid);
        if (!owner.equals(mail.getOwnerUUID())) {
            throw new MarketException(I18n.text("errors.mail-owner-mismatch"));
        }
        return mail;
    }

    void detail(Player player, UUID owner, long uid, Runnable back) {
        ItemMail mail = live(player, owner, uid);
        String name = Mailbox.getMailbox(owner).getOwnerName();
        FormUi.Screen screen = ui.screen(
                player,
                ui.text.get("form.mail-detail.title"),
                ui.text.resolve(player, ui.text.get("form.mail-detail.content"), placeholders(mail))
                        + I18n.text("labels.status") + (mail.isPickedUp() ? I18n.text("mail.picked") : mail.isExpired() ? I18n.text("common.expired") : I18n.text("mail.ready"))
                        + I18n.text("labels.description") + (mail.getDescription() == null ? I18n.text("common.none") : mail.getDescription())
        );
        // Pickup is offered only while the mail is neither picked up nor expired. The handler
        // calls live again so the access and owner checks hold when the button is pressed, not
        // just when the form was built.
        if (!mail.isPickedUp() && !mail.isExpired()) {
            screen.button(ButtonKind.COLLECT, ui.text.get("form.mail-detail.button-pickup"), () -> {
                live(player, owner, uid);
                manager.actions.submit(player, "gmp mailbox pickup " + uid + " " + name, back);
            });
        }
        // Cancelling the delete confirmation rebuilds this detail screen with the same back
        // callback.
        screen.button(ButtonKind.DELETE, I18n.text("mail.delete"), () -> ui.confirm(
                player,
                I18n.text("mail.delete-title"),
                I18n.text("mail.delete-confirm"),
                () -> manager.actions.submit(player, "gmp mailbox delete " + uid + " " + name + " confirm", back),
                () -> detail(player, owner, uid, back)
        ));
        // The container viewer gets a supplier that fetches the mail again through live, so each
        // read returns the current item with the checks applied.
        if (ContainerForms.container(mail.getItem())) {
            screen.button(ButtonKind.CONTAINER, I18n.text("container.view"),
                    () -> manager.containers.open(player, () -> live(player, owner, uid).getItem(), () -> detail(player, owner, uid, back)));
        }
        screen.button(ButtonKind.BACK, ui.text.get("form.mail-detail.button-back"), back).send();
    }

    /**
     * PICKED_UP is the fallthrough case, so any state other than the first three gets the picked
     * label.
     */
    private String label(State state) {
        return state == State.READY
                ? I18n.text("mail.ready")
                : state == State.ALL
                ? I18n.text("common.all")
                : state == State.EXPIRED
                ? I18n.text("common.expired")
                : I18n.text("mail.picked");
    }

    /**
     * Holds the values for the text templates. A missing item gives amount 0, and a missing sender
     * name gives the unknown label.
     */
    private Map<String, String> placeholders(ItemMail mail) {
        Map<String, String> values = new HashMap<>();
        values.put("name", MarketService.getItemName(mail.getItem()));
        values.put("amount", mail.getItem() == null ? "0" : String.valueOf(mail.getItem().getAmount()));
        values.put("uid", String.valueOf(mail.getMailUID()));
        values.put("sender", mail.getSenderName() == null ? I18n.text("common.unknown") : mail.getSenderName());
        values.put("source", MarketService.getMailSource(mail));
        values.put("expire", MarketService.formatRemaining(mail.getExpireTime(), false));
        return values;
    }
}
