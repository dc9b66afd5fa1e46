/*
 * Writes everything a new seal needs in one pass: an unpaid payment record with the device's time
 * zone, the seal itself, its attachments, the user-to-seal relation, its map position and a
 * service request. None of these calls is given a completion callback, so saveData itself reports
 * no outcome.
 */
package org.synonor.padlock.firebase.client.seals;

import java.util.Calendar;
import java.util.TimeZone;

import org.synonor.padlock.firebase.client.geofire.GeoFireSaver;
import org.synonor.padlock.firebase.model.attachments.AttachmentService;
import org.synonor.padlock.firebase.model.payments.PaymentAccess;
import org.synonor.padlock.firebase.model.payments.PaymentService;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.model.seals.SealService;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.users.seals.UserSealsRelation;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsRelationSaver;

public class FullSynoNorSaver {

    public void saveData(CreateSealData sealData)
    {
        PaymentAccess paymentAccess = new PaymentAccess();
        paymentAccess.setPayed(false);
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        // Get the raw time zone offset in whole hours.
        int timeZoneHours = tz.getRawOffset() / (60 * 60 * 1000);

        // The raw offset ignores daylight saving, and the int division truncates toward zero, so
        // +5:30 (19,800,000 ms) is stored as 5 and -3:30 as -3.
        paymentAccess.setTimeZone(timeZoneHours);

        PaymentService service = new PaymentService();
        service.save(sealData.sealId, paymentAccess);

        SealService sealService = new SealService();
        sealService.save(sealData.sealId, sealData.sealAccess);

        AttachmentService attachemtService = new AttachmentService();
        attachemtService.save(sealData.sealId, sealData.attachmentAccess);

        UsersSealsRelationSaver relationSaver = new UsersSealsRelationSaver();
        UserSealsRelation relation = new UserSealsRelation();
        relation.userList = sealData.sealAccess.getSealsUsersListAccess();
        relation.sealId = sealData.sealId;
        relationSaver.saveRelation(relation);

        GeoFireSaver geoFireSaver = new GeoFireSaver();
        // sealAccess, its padlock access and its host access must all be non-null, or this line
        // throws before the position and the request are sent.
        HostAccess hostAccess = sealData.sealAccess.getPadlockAccess().getHostAccess();
        geoFireSaver.save(sealData.sealId, hostAccess.getLat(), hostAccess.getLng(), null);

        RequestService requestService = new RequestService();
        RequestAccess access = new RequestAccess();
        access.setServiceId(2);
        access.setSealId(sealData.sealId);
        requestService.execute(access, null);
    }

}
