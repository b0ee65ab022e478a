/*
 * Upgrades the Realm database schema when Realm runs a migration. migrate acts only when the
 * stored version is 21. In that case it adds a field to Notifications and drops one, adds two
 * fields to Buttons, and creates the location, account and payment classes. The classes are
 * created in an order where each linked class exists before the class that links to it. For any
 * other old version it returns without changes, and newVersion is never read.
 */
package com.sytalor.sosbutton.data.migration;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Realm calls migrate with a DynamicRealm whose schema can be edited by class name, with no model
 * classes involved.
 */
public class AppRealmMigration implements RealmMigration {
    
    Context context;

    public AppRealmMigration( Context context) {
        this.context = context;
    }
    
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // The long version is narrowed to int before the comparison; only an exact 21 triggers the
        // change, so a database at 20 or 22 passes through untouched.
        int currentVersion = (int) oldVersion;

        if(currentVersion == 21) {
            migrateSchema(schema);
        }
    }

    /**
     * Each step has its own try block. A failure, such as creating a class that already exists, is
     * printed and thrown back to Realm, so the later steps don't run and Realm does not take the
     * migration as done.
     */
    private void migrateSchema(RealmSchema schema) {
        try{
            // schema.get returns null when no class of that name exists, so a database without
            // Notifications skips this step instead of failing.
            RealmObjectSchema tempModelSchema = schema.get("Notifications");
            if (tempModelSchema != null) {
                // No values are copied from data into dataString before data is removed, so
                // existing rows lose whatever data held.
                tempModelSchema.addField("dataString", String.class).removeField("data");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        try{
            RealmObjectSchema tempModelSchema = schema.get("Buttons");
            if (tempModelSchema != null) {
                // Boolean.class makes accessTokenStatus a nullable field, whereas the primitive
                // boolean fields created below are required by Realm.
                tempModelSchema.addField("accessTokenStatus", Boolean.class).addField("phoneTechnicalData", String.class);
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        try{
            // LocationModel must exist before AccountApp, because AccountApp's alarmLastLocation
            // field links to it through this schema object.
            RealmObjectSchema tempModelSchema = schema.create("LocationModel")
                    .addField("id", String.class)
                    .addField("lat", double.class)
                    .addField("lon", double.class)
                    .addField("accuracy", double.class).addPrimaryKey("id");

            // AccountApp is kept in a variable so that Account can link to it through its app
            // field.
            RealmObjectSchema tempAccModelSchema = schema.create("AccountApp")
                    .addField("id", int.class)
                    .addField("userId", int.class)
                    .addField("deviceIdentifier", String.class)
                    .addField("osType", String.class)
                    .addField("mainDeviceId", String.class)
                    .addField("demoAlarmAt", String.class)
                    .addField("master", boolean.class)
                    .addField("alarmId", String.class)
                    .addField("alarmLastComment", String.class)
                    .addField("phoneTechnicalData", String.class)
                    .addRealmObjectField("alarmLastLocation", tempModelSchema)
                    .addPrimaryKey("id");


            // добавляем AccountPaymentDetails
            final RealmObjectSchema temp = schema.create("AccountPaymentDetails")
                    .addField("id", int.class)
                    .addField("sum", Double.class)
                    .addField("cashBalance", Double.class)
                    .addField("paidTo", String.class)
                    .addField("accountCost", Double.class)
                    .addField("devicesCost", Double.class)
                    .addField("devicesCount", Integer.class)
                    .addField("securityDeparturesCost", Double.class)
                    .addField("securityDeparturesCount", Integer.class)
                    .addPrimaryKey("id");

            // добавляем Account с полем paymentDetails из AccountPaymentDetails
            schema.create("Account")
                    .addField("id", int.class)
                    .addField("name", String.class)
                    .addField("phone", String.class)
                    .addField("mode", String.class)
                    .addField("nextMode", String.class)
                    .addField("status", String.class)
                    .addField("paidTo", String.class)
                    .addField("cashBalance", Double.class)
                    .addField("securityDeparturesCount", Integer.class)
                    .addField("payedDevicesCount", Integer.class)
                    .addField("currency", String.class)
                    .addField("alarmEnabled", boolean.class)
                    .addField("isSetTariff", boolean.class)
                    .addField("cardPan", String.class, new FieldAttribute[0])
                    .addField("defaultPaymentSubscription", String.class)
                    .addRealmObjectField("app", tempAccModelSchema)
                    .addRealmObjectField("paymentDetails", temp)
                    .addPrimaryKey("id");
        }catch (Exception e) {
            // LocationModel, AccountApp, AccountPaymentDetails and Account share this one try, so
            // a failure in any of them stops the classes after it in this block and every later
            // step.
            e.printStackTrace();
            // The IllegalStateException keeps the original exception as its cause, so the schema
            // error stays visible to whoever catches it.
            throw new IllegalStateException(e);
        }

        // PaymentSettings, PaymentHistory and PaymentCards each have their own try.
        try {
            // добавляем новый MODEL
            schema.create("PaymentSettings")
                    .addField("id", int.class)
                    .addField("alarmCountFree", int.class)
                    .addField("alarmCountLite", int.class)
                    .addField("alarmCountFull", int.class)
                    .addField("deviceCountFree", int.class)
                    .addField("deviceCountLite", int.class)
                    .addField("deviceCountFull", int.class)
                    .addField("costFree", int.class)
                    .addField("costLite", int.class)
                    .addField("costFull", int.class)
                    .addField("deviceFree", int.class)
                    .addField("deviceLite", int.class)
                    .addField("deviceFull", int.class)
                    .addField("alarmFree", int.class)
                    .addField("alarmLite", int.class)
                    .addField("alarmFull", int.class)
                    .addPrimaryKey("id");
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        // PaymentHistory stores amount, balance and count values as String fields, unlike the
        // numeric fields of PaymentSettings and AccountPaymentDetails, so code reading these rows
        // gets text.
        try {
            // добавляем новый MODEL
            schema.create("PaymentHistory")
                    .addField("id", int.class)
                    .addField("createdAt", String.class)
                    .addField("type", String.class)
                    .addField("amount", String.class)
                    .addField("balance", String.class)
                    .addField("account", String.class)
                    .addField("devicesCount", String.class)
                    .addField("devices", String.class)
                    .addField("securityDepartures", String.class)
                    .addPrimaryKey("id");
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        // isDefault and countUnsuccessfulAttempts use primitive types, so Realm keeps them
        // required and never null for any card row.
        try {
            // добавляем новый MODEL
            schema.create("PaymentCards")
                    .addField("id", int.class)
                    .addField("cardPan", String.class)
                    .addField("cardType", String.class)
                    .addField("bank", String.class)
                    .addField("isDefault", boolean.class)
                    .addField("countUnsuccessfulAttempts", int.class)
                    .addField("lastMessage", String.class)
                    .addField("lastTransactionAt", String.class)
                    .addPrimaryKey("id");
        }catch (Exception e) {
            // A failure in this last step still reaches Realm as an exception, so the migration as
            // a whole is not treated as done.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

}
