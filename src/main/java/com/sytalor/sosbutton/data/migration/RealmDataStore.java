/*
 * Stores and reads back the app's devices, cached events, notifications, payment cards, payment
 * history, account and tariff limits in Realm. Each public save or delete method wraps a private
 * helper, or an inline block, in one transaction. Device and payment-card writes are replace-all:
 * every stored row of that type is deleted before the new list is inserted in the same
 * transaction. JSON fields on the models are turned into text with textOf or toString before
 * insertOrUpdate runs. Tariff and price data arrive as nested untyped maps and are folded into one
 * DeviceCounters row with id 1. The find and count methods take the caller's Realm and return
 * results bound to it, so that Realm must stay open while they are used.
 */
package com.sytalor.sosbutton.data.migration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.AppDevice;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.data.model.GeoLocation;
import com.sytalor.sosbutton.data.model.Notifications;
import com.sytalor.sosbutton.data.model.PaymentCardEntity;
import com.sytalor.sosbutton.data.model.TransactionEntity;
import com.sytalor.sosbutton.data.model.DeviceCounters;
import com.sytalor.sosbutton.data.model.RecommendationSum;
import com.sytalor.sosbutton.response.CachedEvent;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.Map;

/**
 * Every public method opens the default Realm, does its work inside the transaction callback on the
 * instance it is handed, and closes the Realm in finally. Realm instances are reference-counted
 * per thread and must be closed. Errors are only printed and never rethrown, so callers cannot
 * tell whether anything was stored.
 */
public class RealmDataStore {

    // drops the stored payment cards and stores the given ones instead
    private void replacePaymentCards(List<PaymentCardEntity> items, Realm db) {
        // Runs inside the caller's transaction, so the deletes and the insert commit together. Any
        // exception is caught here and the callback still returns normally. The transaction then
        // commits whatever was done before the failure.
        try {
            RealmResults<PaymentCardEntity> existing = findPaymentCards(db);

            // Deletes each stored card row by row. An empty result simply skips the loop.
            for(PaymentCardEntity item : existing)
                item.deleteFromRealm();

            // Runs only after the loop over the stored cards has finished. An exception in that
            // loop skips this call.
            db.insertOrUpdate(items);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every stored card and inserts nothing. It is used by deletePaymentCards and shares
     * the live query of findPaymentCards.
     */
    private void clearPaymentCards(Realm db) {
        try {
            RealmResults<PaymentCardEntity> items = findPaymentCards(db);

            for(PaymentCardEntity item : items)
                item.deleteFromRealm();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the whole device table with the given list. If devices is null, the for-each below
     * throws after the old rows are already deleted. The catch lets the transaction commit with no
     * devices stored.
     */
    private void persistDevices(List<Device> devices, Realm db) {
        try {
            RealmResults<Device> items = findDevices(db);

            for(Device item : items)
                item.deleteFromRealm();

            // The notes are filled in before the insert so that they are stored with each device.
            // Devices whose phoneTechnicalData is null or JSON null keep their current note.
            for (Device device : devices) {

                // phoneTechnicalData is turned into text before storing (textOf).
                if (device.phoneTechnicalData != null && !device.phoneTechnicalData.isJsonNull()) {
                    device.setNote(textOf(device.phoneTechnicalData));
                }
            }

            // Writes the whole list in one call once every note is set.
            db.insertOrUpdate(devices);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every cached event whose eventTime is less than or equal to before. For example,
     * with before = 1000, events at 999 and 1000 are removed and one at 1001 is kept.
     */
    private void clearEvents(long before, Realm db) {
        try {
            RealmResults<CachedEvent> items = eventsUpTo(db, before);

            for(CachedEvent item : items)
                item.deleteFromRealm();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads tariffs.{free,lite,full}.{alarms_count,devices_count},
     * prices.{tier}.account["1_month"]["UAH"], prices.{tier}.device["UAH"] and
     * prices.{tier}.alarm["UAH"]. Where any map on a path is missing, the field gets the fixed
     * default written in its else branch. The results go into the single DeviceCounters row.
     */
    private void applyTariffs(Map tariffs, Map prices, Realm db) {
        try {

            Map tariffFree = null;
            Map tariffLite = null;
            Map tariffFull = null;

            // With tariffs null, all three tier maps stay null, so every alarm and device count
            // takes its default.
            if (tariffs != null) {
                // Each tier value must itself be a Map. Any other type throws ClassCastException,
                // which is caught at the end of this method.
                tariffFree = (Map) tariffs.get("free");
                tariffLite = (Map) tariffs.get("lite");
                tariffFull = (Map) tariffs.get("full");
            }

            Map pricesFree = null;
            Map pricesLite = null;
            Map pricesFull = null;

            // With prices null, every price below takes its default.
            if (prices != null) {
                pricesFree = (Map) prices.get("free");
                pricesLite = (Map) prices.get("lite");
                pricesFull = (Map) prices.get("full");
            }

            Map accountFree = null;
            Map monthFree = null;

            Map accountLite = null;
            Map monthLite = null;

            Map accountFull = null;
            Map monthFull = null;

            // The account price sits two levels below the tier. If prices.free has no "account"
            // key, accountFree and monthFree both stay null and the free account price becomes
            // 199.
            if (pricesFree != null)
                accountFree = (Map)pricesFree.get("account");

            if (accountFree != null)
                monthFree = (Map)accountFree.get("1_month");

            if (pricesLite != null)
                accountLite = (Map)pricesLite.get("account");

            if (accountLite != null)
                monthLite = (Map)accountLite.get("1_month");

            if (pricesFull != null)
                accountFull = (Map)pricesFull.get("account");

            if (accountFull != null)
                monthFull = (Map)accountFull.get("1_month");

            Map devFree = null;
            Map devLite = null;
            Map devFull = null;

            // Device and alarm prices sit one level below the tier, with no period map between
            // them and the currency key.
            if (pricesFree != null)
                devFree = (Map)pricesFree.get("device");

            if (pricesLite != null)
                devLite = (Map)pricesLite.get("device");

            if (pricesFull != null)
                devFull = (Map)pricesFull.get("device");

            Map alarmFree = null;
            if (pricesFree != null)
                alarmFree = (Map)pricesFree.get("alarm");

            Map alarmLite = null;
            if (pricesLite != null)
                alarmLite = (Map)pricesLite.get("alarm");

            Map alarmFull = null;
            if (pricesFull != null)
                alarmFull = (Map)pricesFull.get("alarm");

            // The first stored row, or null on the first run before any tariff has been saved.
            DeviceCounters entity = findTariff(db);

            if (entity == null) {
                entity = new DeviceCounters();
                entity.setId(1);
            }
            else {
                // Works on a detached copy, so none of the setters below touch the database. All
                // the changes are written only by the insertOrUpdate at the end.
                entity = db.copyFromRealm(entity);
            }

            // Set on both branches, so the stored row always has id 1, even if the row found first
            // had a different id.
            entity.setId(1);

            // Numbers are cast to Double because Gson parses untyped JSON numbers into Double, and
            // intValue truncates: 199.99 becomes 199. A tier map that lacks a count key makes
            // intValue throw. The catch below then abandons every remaining field and the
            // insertOrUpdate call.
            if (tariffFree != null)
                entity.setFreeAlarmsCount(((Double) tariffFree.get("alarms_count")).intValue());
            else
                entity.setFreeAlarmsCount(1);

            if (tariffLite != null)
                entity.setLiteAlarmsCount(((Double) tariffLite.get("alarms_count")).intValue());
            else
                entity.setLiteAlarmsCount(3);

            if (tariffFull != null)
                entity.setFullAlarmsCount(((Double) tariffFull.get("alarms_count")).intValue());
            else
                entity.setFullAlarmsCount(10);

            if (tariffFree != null)
                entity.setFreeDevicesCount(((Double) tariffFree.get("devices_count")).intValue());
            else
                entity.setFreeDevicesCount(1);

            if (tariffLite != null)
                entity.setLiteDevicesCount(((Double) tariffLite.get("devices_count")).intValue());
            else
                entity.setLiteDevicesCount(1);

            if (tariffFull != null)
                entity.setFullDevicesCount(((Double) tariffFull.get("devices_count")).intValue());
            else
                entity.setFullDevicesCount(1);

            // The account price comes from the 1_month map. A tier whose account map lacks
            // "1_month" falls back to the default just as a missing tier does.
            if (monthFree != null)
                entity.setFreeAccountPrice(((Double) monthFree.get("UAH")).intValue());
            else
                entity.setFreeAccountPrice(199);

            if (monthLite != null)
                entity.setLiteAccountPrice(((Double) monthLite.get("UAH")).intValue());
            else
                entity.setLiteAccountPrice(299);

            if (monthFull != null)
                entity.setFullAccountPrice(((Double) monthFull.get("UAH")).intValue());
            else
                entity.setFullAccountPrice(799);

            if (devFree != null)
                entity.setFreeDevicePrice(((Double) devFree.get("UAH")).intValue());
            else
                entity.setFreeDevicePrice(199);

            if (devLite != null)
                entity.setLiteDevicePrice(((Double) devLite.get("UAH")).intValue());
            else
                entity.setLiteDevicePrice(299);

            if (devFull != null)
                entity.setFullDevicePrice(((Double) devFull.get("UAH")).intValue());
            else
                entity.setFullDevicePrice(799);

            if (alarmFree != null)
                entity.setFreeAlarmPrice(((Double) alarmFree.get("UAH")).intValue());
            else
                entity.setFreeAlarmPrice(199);

            if (alarmLite != null)
                entity.setLiteAlarmPrice(((Double) alarmLite.get("UAH")).intValue());
            else
                entity.setLiteAlarmPrice(299);

            if (alarmFull != null)
                entity.setFullAlarmPrice(((Double) alarmFull.get("UAH")).intValue());
            else
                entity.setFullAlarmPrice(799);

            // The single write of the finished entity. An exception in any setter above skips it,
            // so the stored row keeps its old values.
            db.insertOrUpdate(entity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * before is handed to eventsUpTo through clearEvents without any range check.
     */
    public void deleteEvents(long before) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            // The range delete runs in its own transaction, and clearEvents catches its own
            // errors, so a failed delete still commits.
            db.executeTransaction(tx -> {
                clearEvents(before, tx);
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts or updates just this one device and leaves the other stored devices in place, unlike
     * saveDevices. The note is filled in the same way as in persistDevices.
     */
    public void saveDevice(Device entity) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {

                // Exceptions caught inside the callback are printed here and never reach the outer
                // catch.
                try {
                    if (entity.phoneTechnicalData != null && !entity.phoneTechnicalData.isJsonNull()) {
                        entity.setNote(textOf(entity.phoneTechnicalData));
                    }

                    // Runs after the note is set so that the note is part of the write.
                    tx.insertOrUpdate(entity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replace-all: after this call the stored devices are exactly the given list. An empty list
     * leaves none.
     */
    public void saveDevices(List<Device> devices) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                persistDevices(devices, tx);
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes one event. A failure is caught inside the transaction, so it commits with nothing
     * changed.
     */
    public void saveEvent(CachedEvent event) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                try {
                    tx.insertOrUpdate(event);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a data value that is a JsonObject is copied into the note. Arrays and primitives leave
     * the note unchanged. A null list throws inside the try, and nothing is inserted.
     */
    public void saveNotifications(List<Notifications> items) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                try {
                    for (Notifications item : items) {

                        // The instanceof test keeps getAsJsonObject from throwing on array or
                        // primitive data.
                        if (item.data != null && !item.data.isJsonNull()) {
                            if (item.data instanceof JsonObject)
                                item.setNote(item.data.getAsJsonObject().toString());
                        }
                    }

                    // Inserts the whole list at once, after every note has been filled in.
                    tx.insertOrUpdate(items);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Replace-all for payment cards. An empty list deletes every stored card and adds none.
     */
    public void savePaymentCards(List<PaymentCardEntity> items) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                replacePaymentCards(items, tx);
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /** A value as stored text: null when absent or null, JSON text for an object or array. */
    private static String textOf(JsonElement value) {
        // For example, the JSON string "abc" becomes abc without quotes, the number 3 becomes "3",
        // and the object {"a":1} becomes its JSON text {"a":1}.
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * Copies parts of each transaction's payload into plain text fields before the list is
     * inserted. One failing item stops the whole list from being written.
     */
    public void savePaymentHistory(List<TransactionEntity> items) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {

                try {
                    for (TransactionEntity item : items) {

                        // Flattens the payload object into separate string fields (textOf). Each
                        // key that is absent or null is stored as null. getAsJsonObject throws
                        // when payload is not an object, and the whole list is then skipped.
                        if (item.payload != null && !item.payload.isJsonNull()) {

                            // The four keys read below are copied as they are. Each one is
                            // optional.
                            JsonObject payment = item.payload.getAsJsonObject();

                            if (payment != null) {
                                item.setTitle(textOf(payment.get("account")));
                                item.setSubtitle(textOf(payment.get("devices_count")));
                                item.setDescription(textOf(payment.get("devices")));
                                item.setNote(textOf(payment.get("security_departures")));
                            }
                        }
                    }

                    // Runs only after every item has been flattened. An exception while flattening
                    // skips this call.
                    tx.insertOrUpdate(items);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Tariff and price maps are parsed and written in one transaction by applyTariffs, which
     * catches its own errors.
     */
    public void saveTariffs(Map tariffs, Map prices) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                applyTariffs(tariffs, prices, tx);
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets derived notes and ids on the account's nested objects, then writes the account. A null
     * data argument throws inside the try, and nothing is written.
     */
    public void saveAccount(Account data) {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                try {
                    // Stores the subscription as its toString text.
                    if (data.defaultPaymentSubscription != null)
                        data.setNote(data.defaultPaymentSubscription.toString());

                    // getApp() must not return null. Otherwise the exception is caught below and
                    // nothing is written.
                    if (data.getApp().phoneTechnicalData != null)
                        data.getApp().setNote(data.getApp().phoneTechnicalData.toString());

                    // Both the location and the alarm id are needed. For example, alarm id 42
                    // gives the location id "alarm_42".
                    if (data.getApp().getAlarmLocation() != null && data.getApp().getAlarmId() != null)
                        data.getApp().getAlarmLocation().setId("alarm_" + data.getApp().getAlarmId());

                    // Keys the account's recommendation sum by the account id before the write.
                    if (data.getRecommendationSum() != null)
                        data.getRecommendationSum().setId(data.getId());

                    // Runs last so that the notes and ids set above are part of what is written.
                    tx.insertOrUpdate(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every row of each listed model type in one transaction. Because the catch sits
     * inside the callback, a failure partway still commits the deletions made before it.
     */
    public void clearDatabase() {
        Realm db = null;

        try {
            db = Realm.getDefaultInstance();

            // Payment cards (PaymentCardEntity) and the tariff row (DeviceCounters) are outside
            // this list. Use deletePaymentCards for the cards.
            db.executeTransaction(tx -> {
                try {
                    tx.where(Account.class).findAll().deleteAllFromRealm();
                    tx.where(AppDevice.class).findAll().deleteAllFromRealm();
                    tx.where(RecommendationSum.class).findAll().deleteAllFromRealm();
                    tx.where(Device.class).findAll().deleteAllFromRealm();
                    tx.where(GeoLocation.class).findAll().deleteAllFromRealm();
                    tx.where(CachedEvent.class).findAll().deleteAllFromRealm();
                    tx.where(Notifications.class).findAll().deleteAllFromRealm();
                    tx.where(TransactionEntity.class).findAll().deleteAllFromRealm();
                    tx.where(Device.class).findAll().deleteAllFromRealm();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Callers must handle a null result, as deleteDevice does.
     */
    public Device findDeviceById(Realm db, int itemId) {
        // Matches on the recordId field. Returns the first match, or null when no device has that
        // recordId.
        RealmQuery<Device> q = db.where(Device.class);
        q.equalTo("recordId", itemId);
        return q.findFirst();
    }

    /**
     * Deletes the device with this recordId. An unknown id removes nothing and raises no error.
     */
    public void deleteDevice(int id) {
        Realm db = null;

        try {

            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {

                try {

                    Device dev = findDeviceById(tx, id);

                    // The null check covers an id that is not stored.
                    if (dev != null)
                        dev.deleteFromRealm();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes all stored payment cards in one transaction through clearPaymentCards.
     */
    public void deletePaymentCards() {
        Realm db = null;

        try {

            db = Realm.getDefaultInstance();

            db.executeTransaction(tx -> {
                clearPaymentCards(tx);
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns live results bound to db. They become unusable once the caller closes that Realm.
     */
    public RealmResults<Device> findDevices(Realm db) {
        RealmQuery<Device> presult = db.where(Device.class);
        return presult.findAll();
    }

    // count

    public long countDevices(Realm db) {
        // Counts every stored device.
        RealmQuery<Device> presult = db.where(Device.class);
        return presult.count();
    }

    /**
     * Builds the same query as findEvents, with a limit of 500 and a sort by eventTime, but
     * returns its count.
     */
    public long countEvents(Realm db) {
        RealmQuery<CachedEvent> query = db.where(CachedEvent.class);
        query.limit(500);
        query.sort("eventTime", Sort.ASCENDING);
        return query.count();
    }

    // query
    public RealmResults<CachedEvent> findEvents(Realm db) {
        // At most 500 cached events, sorted by eventTime ascending.
        RealmQuery<CachedEvent> query = db.where(CachedEvent.class);
        query.limit(500);
        query.sort("eventTime", Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * time is passed through unchanged from deleteEvents' before argument.
     */
    private RealmResults<CachedEvent> eventsUpTo(Realm db, long time) {
        // Used only for deletion, through clearEvents. The bound is inclusive.
        RealmQuery<CachedEvent> query = db.where(CachedEvent.class);
        query.sort("eventTime", Sort.ASCENDING);
        query.lessThanOrEqualTo("eventTime", time);
        return query.findAll();
    }


    /**
     * Newest first by createdAt. sort returns a new results object, which is why presult is
     * reassigned.
     */
    public RealmResults<Notifications> findNotifications(Realm db) {
        RealmQuery<Notifications> query = db.where(Notifications.class);
        RealmResults<Notifications> presult = query.findAll();
        // "createdAt" here and in findPaymentHistory must match the model's field names
        // exactly. Renaming a model field breaks these strings at runtime, not at compile time.
        presult = presult.sort("createdAt", Sort.DESCENDING);
        return presult;
    }

    /**
     * All stored cards, in no particular order. This same query drives the deletes in
     * replacePaymentCards and clearPaymentCards.
     */
    public RealmResults<PaymentCardEntity> findPaymentCards(Realm db) {
        RealmQuery<PaymentCardEntity> presult = db.where(PaymentCardEntity.class);
        return presult.findAll();
    }

    /**
     * Newest first by createdAt, reassigned for the same reason as in findNotifications.
     */
    public RealmResults<TransactionEntity> findPaymentHistory(Realm db) {
        RealmQuery<TransactionEntity> query = db.where(TransactionEntity.class);
        RealmResults<TransactionEntity> presult = query.findAll();
        presult = presult.sort("createdAt", Sort.DESCENDING);
        return presult;
    }

    /**
     * Returns the first DeviceCounters row, or null before saveTariffs has ever stored one.
     * applyTariffs reads it to update the existing row.
     */
    public DeviceCounters findTariff(Realm db) {
        RealmQuery<DeviceCounters> query = db.where(DeviceCounters.class);
        return query.findFirst();
    }

    /**
     * Returns the first Account row, or null when saveAccount has never stored one.
     */
    public Account findAccount(Realm db) {
        RealmQuery<Account> query = db.where(Account.class);
        return query.findFirst();
    }
}
