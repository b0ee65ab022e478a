package com.sytalor.sosbutton.data.migration;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Realm migration for this database. migrate() changes the schema only for one specific stored
 * version.
 */
public class AppRealmMigration implements RealmMigration {
    
    Context context;

    public AppRealmMigration( Context context) {
        this.context = context;
    }
    
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // oldVersion is narrowed to int. Only an old version of exactly 21 reaches migrateSchema;
        // every other old version leaves the schema as it is.
        int currentVersion = (int) oldVersion;

        if(currentVersion == 21) {
            migrateSchema(schema);
        }
    }

    /**
     * Each step has its own try block. A failure, such as creating a class that already exists, is
     * printed and the later steps still run. Nothing is thrown back to Realm from here, so a
     * partly applied schema is possible.
     */
    private void migrateSchema(RealmSchema schema) {
        try{
            RealmObjectSchema tempModelSchema = schema.get("Notifications");
            // Notifications is changed only if the old schema has that class; otherwise this step
            // is skipped without a message.
            if (tempModelSchema != null) {
                tempModelSchema.a("dataString", String.class).m("data");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try{
            RealmObjectSchema tempModelSchema = schema.get("Buttons");
            // Buttons is changed only if it exists in the old schema.
            if (tempModelSchema != null) {
                tempModelSchema.a("accessTokenStatus", Boolean.class).a("phoneTechnicalData", String.class);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // These four classes share one try on purpose. LocationModel must exist before AccountApp
        // links to it, and AccountApp and AccountPaymentDetails must exist before Account links to
        // them. If any create fails, the rest of this block is skipped.
        try{
            RealmObjectSchema tempModelSchema = schema.create("LocationModel")
                    .a("id", String.class)
                    .a("lat", double.class)
                    .a("lon", double.class)
                    .a("accuracy", double.class).b("id");

            RealmObjectSchema tempAccModelSchema = schema.create("AccountApp")
                    .a("id", int.class)
                    .a("userId", int.class)
                    .a("deviceIdentifier", String.class)
                    .a("osType", String.class)
                    .a("mainDeviceId", String.class)
                    .a("demoAlarmAt", String.class)
                    .a("master", boolean.class)
                    .a("alarmId", String.class)
                    .a("alarmLastComment", String.class)
                    .a("phoneTechnicalData", String.class)
                    .c("alarmLastLocation", tempModelSchema)
                    .b("id");


            // добавляем AccountPaymentDetails
            final RealmObjectSchema temp = schema.create("AccountPaymentDetails")
                    .a("id", int.class)
                    .a("sum", Double.class)
                    .a("cashBalance", Double.class)
                    .a("paidTo", String.class)
                    .a("accountCost", Double.class)
                    .a("devicesCost", Double.class)
                    .a("devicesCount", Integer.class)
                    .a("securityDeparturesCost", Double.class)
                    .a("securityDeparturesCount", Integer.class)
                    .b("id");

            // добавляем Account с полем paymentDetails из AccountPaymentDetails
            schema.create("Account")
                    .a("id", int.class)
                    .a("name", String.class)
                    .a("phone", String.class)
                    .a("mode", String.class)
                    .a("nextMode", String.class)
                    .a("status", String.class)
                    .a("paidTo", String.class)
                    .a("cashBalance", Double.class)
                    .a("securityDeparturesCount", Integer.class)
                    .a("payedDevicesCount", Integer.class)
                    .a("currency", String.class)
                    .a("alarmEnabled", boolean.class)
                    .a("isSetTariff", boolean.class)
                    .a("cardPan", String.class, new FieldAttribute[0])
                    .a("defaultPaymentSubscription", String.class)
                    .c("app", tempAccModelSchema)
                    .c("paymentDetails", temp)
                    .b("id");
        }catch (Exception e) {
            e.printStackTrace();
        }

        // PaymentSettings, PaymentHistory and PaymentCards each have their own try. They are still
        // created when the account block above failed.
        try {
            // добавляем новый MODEL
            schema.create("PaymentSettings")
                    .a("id", int.class)
                    .a("alarmCountFree", int.class)
                    .a("alarmCountLite", int.class)
                    .a("alarmCountFull", int.class)
                    .a("deviceCountFree", int.class)
                    .a("deviceCountLite", int.class)
                    .a("deviceCountFull", int.class)
                    .a("costFree", int.class)
                    .a("costLite", int.class)
                    .a("costFull", int.class)
                    .a("deviceFree", int.class)
                    .a("deviceLite", int.class)
                    .a("deviceFull", int.class)
                    .a("alarmFree", int.class)
                    .a("alarmLite", int.class)
                    .a("alarmFull", int.class)
                    .b("id");
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // добавляем новый MODEL
            schema.create("PaymentHistory")
                    .a("id", int.class)
                    .a("createdAt", String.class)
                    .a("type", String.class)
                    .a("amount", String.class)
                    .a("balance", String.class)
                    .a("account", String.class)
                    .a("devicesCount", String.class)
                    .a("devices", String.class)
                    .a("securityDepartures", String.class)
                    .b("id");
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // добавляем новый MODEL
            schema.create("PaymentCards")
                    .a("id", int.class)
                    .a("cardPan", String.class)
                    .a("cardType", String.class)
                    .a("bank", String.class)
                    .a("isDefault", boolean.class)
                    .a("countUnsuccessfulAttempts", int.class)
                    .a("lastMessage", String.class)
                    .a("lastTransactionAt", String.class)
                    .b("id");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
