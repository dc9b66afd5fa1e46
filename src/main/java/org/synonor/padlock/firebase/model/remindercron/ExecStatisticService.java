package org.synonor.padlock.firebase.model.remindercron;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;

import org.synonor.padlock.firebase.util.AbstractDataService;
import org.synonor.padlock.firebase.util.FormatHelper;

/**
 * Writes each run under remindercron/good-or-bad/year/month/day.
 */
public class ExecStatisticService extends AbstractDataService<ExecStatisticAccess,ExecStatisticBean>{


    // initializes ----------------------------------------------------------

    public ExecStatisticService(boolean isGood, Date execTime) {
        // The good or bad choice is fixed when the service is built, so isGood must already be
        // known then.
        super(ExecStatisticBean.class, getRoot(isGood,execTime));
    }

    /**
     * Helping method that creates a unique URL like path.
     * @param isGood whether the execution was a good one
     * @param execTime the time of the execution
     * @return the reference for the given day
     */
    private static DatabaseReference getRoot(boolean isGood, Date execTime) {
        String good = isGood ? "good" : "bad";
        String year = FormatHelper.convertToStringYYYY(execTime);
        String month = FormatHelper.convertToStringMM(execTime);
        String day = FormatHelper.convertToStringDD(execTime);

        // Splitting the date into year, month and day gives one node per day, for example
        // remindercron/bad/2020/01/05.
        return FirebaseDatabase.getInstance().getReference( "remindercron" )
                .child(good).child(year).child(month).child(day);
    }



    // operations -----------------------------------------------------------

    @Override
    protected ExecStatisticAccess createAccess(ExecStatisticBean bean) {
        return new ExecStatisticAccess(bean);
    }

    @Override
    protected ExecStatisticBean getBean(ExecStatisticAccess access) {
        return access.getBean();
    }
}
