/*
 * Runs a chained connectivity self-test when the start button is pressed and shows one result row
 * per step. The steps run in order: check sign-in, write a request carrying a random challenge to
 * the database, then listen on that request; each step starts only if the one before it succeeded.
 * A row shows "RUNNING...", then "OK" with elapsed milliseconds, or "FAIL" with the error message
 * stored as the view's tag, so tapping the row opens it in a dialog. The last row completes when
 * the application hands over a message carrying the same challenge, which reaches this activity
 * only between onStart and onStop.
 */
package org.synonor.padlock.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.requests.RequestAccess;
import org.synonor.padlock.firebase.model.requests.RequestService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.firebase.util.DataSaveCallback;
import org.synonor.padlock.firebase.util.FormatHelper;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.util.DeviceIdProvider;
import org.synonor.padlock.util.activity.CustomizedActivity;
import org.synonor.padlock.util.dialogs.DialogHelper;

public class HealthCheckActivity extends CustomizedActivity implements SynoNorApplication.DummyMessageConsumer {

  private View                fStart;
  private RequestService      fMonitorChangeService;
  /**
   * Taken once just before the write, so the three rows after sign-in each report time since the
   * write began, not since their own step.
   */
  private long                fStartHealthCheck;
  /**
   * Key of this run's request; the monitor attaches to the same key once the write succeeds.
   */
  private String              fRequestId;
  private FirebaseUser        fUser;
  private ShowErrorListener   fShowErrorListener;
  /**
   * Every row registered by initialize, so resetAll can clear them all in one pass.
   */
  private ArrayList<TextView> fAllViews = new ArrayList<TextView>();
  private TextView            fAuthentication;
  private TextView            fClientDb;
  private TextView            fClientDbServerDbClient;
  private TextView            fClientDbServerFcmClient;
  /**
   * Request of the current run; it is null from reset until the write is issued, so challenge
   * messages arriving in that window are ignored.
   */
  private RequestAccess       fRequest;

  
  public static void start(Activity parent) {
    Intent intent = new Intent(parent, HealthCheckActivity.class);
    parent.startActivityForResult(intent, 0);
  }
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // connect to implementation
    setContentView(R.layout.activity_health_check);
    
    // set tool bar
    Toolbar toolbar = this.findViewById(R.id.toolbar);
    this.setSupportActionBar(toolbar);
    
    // prepare buttons
    fStart = this.findViewById(R.id.btn_start);
    fStart.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onStartClicked();
      }
    });
    
    
    // prepare listeners
    fShowErrorListener = new ShowErrorListener();
    
    // prepare text views
    fAuthentication = initialize(R.id.txv_health_authentication);
    fClientDb = initialize(R.id.txv_health_c_db);
    fClientDbServerDbClient = initialize(R.id.txv_health_c_db_s_db_c);
    fClientDbServerFcmClient = initialize(R.id.txv_health_c_db_s_fcm_c);
  }
  

  /**
   * Registers the row for resetting and gives it the shared listener that shows a stored failure
   * message when the row is tapped.
   */
  private TextView initialize(int resourceId) {
    TextView view = findViewById(resourceId);
    fAllViews.add(view);
    view.setOnClickListener(fShowErrorListener);
    
    return view;
  }


  private void onStartClicked() {
    // Clearing first drops old texts, failure tags and the previous challenge before the new run
    // starts.
    resetAll();
    startCheckAuthentication();
  }


  private void startCheckAuthentication() {
    long startAuth = System.currentTimeMillis();
    begin(fAuthentication);
    
    FirebaseAuth auth = FirebaseAuth.getInstance();
    fUser = auth.getCurrentUser();
    
    // Without a user the chain stops here, leaving the later rows blank after the reset.
    if( fUser == null ) {
      HealthCheckStatus result = createStatus(startAuth, "user = null");
      setStatus(fAuthentication, result);
    } else {
      // The cast selects the String overload; a bare null would match both createStatus overloads.
      HealthCheckStatus result = createStatus(startAuth, (String)null);
      setStatus(fAuthentication, result);
      startHealthCheck();
    }
  }


  /**
   * Starts a first connection test to the firebase real time database.
   */
  private void startHealthCheck() {
    RequestAccess access = new RequestAccess();
    access.setServiceId(RequestAccess.SERVICE_ID_HEALTH_CHECK);
    
    // The echoed message must carry this exact number for the last row to pass.
    int random = new Random().nextInt();
    access.setChallenge(random);
    access.setProcessing(false);

    String userId = fUser.getUid();
    access.setUserId(userId);
    
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    String deviceId = DeviceIdProvider.getDeviceId(preferences);
    access.setDeviceId(deviceId);
    
    RequestService service = new RequestService();
    begin(fClientDb);
    begin(fClientDbServerDbClient);
    begin(fClientDbServerFcmClient);
    // Taken after the rows are set to running, so the setup work is not counted in the durations.
    fStartHealthCheck = System.currentTimeMillis();
    // The id is generated before saving so the same key can be monitored after the write
    // completes.
    fRequestId = service.getRandomId();
    fRequest = access;
    service.save(fRequestId, access, new HealthCheckSaveCallback());
  }


  /**
   * Invoked after the request has been saved in the database.
   */
  private void onHealthCheckSaveComplete(String id, RequestAccess access, DatabaseError databaseError) {
    // update status
    HealthCheckStatus status = createStatus(fStartHealthCheck, databaseError);
    setStatus(fClientDb, status);
    
    // cancel waiting on other events on database error
    if( databaseError != null ) {
      // A failed write blanks the rows that depend on it; there is nothing to read back.
      setStatus(fClientDbServerDbClient, null);
      setStatus(fClientDbServerFcmClient, null);
      return;
    }
    
    // read/monitor data
    readAndMonitorData();
  }


  /**
   * Invoked to read and monitor the changes of the request in the firebase realtime database.
   */
  private void readAndMonitorData() {
    // Replaced on every run, after the previous run's monitor is detached.
    detachReadMonitor();
    fMonitorChangeService = new RequestService();
    
    RequestChangeListener listener = new RequestChangeListener();
    // Attached only after a successful write, so a missing entry at this key reports the read
    // path, not a write in flight.
    fMonitorChangeService.attach(fRequestId, listener);
  }
  
  
  private void detachReadMonitor() {
    if( fMonitorChangeService != null ) {
      fMonitorChangeService.detachAll();
      fMonitorChangeService = null;
    }
  }


  private void onRequestDataChanged() {
    // NOT USED
  }


  /**
   * An unknown entry at the request key is reported as OK with elapsed time; the monitor is
   * detached first so no later event overwrites the row.
   */
  private void onRequestDataUnknown() {
    detachReadMonitor();
    
    HealthCheckStatus status = createStatus(fStartHealthCheck, (String)null);
    setStatus(fClientDbServerDbClient, status);
  }


  /**
   * A canceled read reports FAIL with the database message.
   */
  private void onRequestDataCanceled(DatabaseError databaseError) {
    detachReadMonitor();
    
    HealthCheckStatus status = createStatus(fStartHealthCheck, databaseError);
    setStatus(fClientDbServerDbClient, status);
  }


  @Override
  public void onDummyMessageArrived(Map<String, String> data) {
    // try to find challenge
    String randomNumber = data.get("challenge");
    if( randomNumber != null ) {
      int number = Integer.parseInt(randomNumber);

      // compare number with challenge 
      if( (fRequest != null) && (number == fRequest.getChallenge()) ) {
      
        // same random number received -> success
        HealthCheckStatus status = createStatus(fStartHealthCheck, (String)null);
        setStatus(fClientDbServerFcmClient, status);
      
      }
    }
  }
  
  
  /**
   * A null status blanks the row; a non-empty failure shows FAIL and keeps the message as the tag;
   * anything else, including an empty failure string, counts as success.
   */
  private void setStatus(TextView field, HealthCheckStatus status) {
    if( status == null ) {
      
      // reset field
      field.setText("");
      field.setTag(null);
    
      
    } else {

      String failure = status.getFailure();
      if( (failure != null) && (failure.length()>0) ) {

        // set failure status
        field.setText("FAIL");
        field.setTag(failure);  // failure tells us if an error occurred 

      } else {
        
        int duration = status.getDuration();
        String text;
        // A negative duration, which a wall clock set back during the run could produce, is shown
        // as plain "OK" without a time.
        if( duration >= 0 ) {
          text = "OK,  "+FormatHelper.convertToStringFormatted(duration)+"ms";
        } else {
          text = "OK";
        }
        
        field.setText(text);
        // Clearing the tag makes a tap on a successful row show nothing.
        field.setTag(null);

      }
    }
  }
  
  
  private void begin(TextView view) {
    view.setText("RUNNING...");
  }
  
  
  /**
   * A null error becomes a null failure, which setStatus shows as OK.
   */
  private HealthCheckStatus createStatus(long startTime, DatabaseError e ) {
    // extract error
    String failure;
    if( e == null ) {
      failure = null;
    } else {
      failure = e.getMessage();
    }
    
    return createStatus(startTime, failure);
  }


  private HealthCheckStatus createStatus(long startTime, String failure) {
    // Elapsed wall-clock milliseconds; for example, a start of 1000 and a current time of 1350
    // give 350.
    int duration = (int)(System.currentTimeMillis()-startTime);
    
    HealthCheckStatus result = new HealthCheckStatus();
    result.setDuration(duration);
    result.setFailure(failure);
    
    return result;
  }
  
  
  private void resetAll() {
    // Dropping the request makes challenge messages from a previous run no longer match.
    fRequest = null;
    
    for( TextView view: fAllViews ) {
      view.setTag(null);
      view.setText("");
    }
  }

  
  @Override
  protected void onStart() {
    super.onStart();
    // The activity receives challenge messages only while it is visible; onStop unregisters it.
    SynoNorApplication.getInstance().setDummyMessageConsumer(this);
  }
  
  
  @Override
  protected void onStop() {
    super.onStop();
    SynoNorApplication.getInstance().setDummyMessageConsumer(null);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching here keeps the database listener from calling into a destroyed activity.
    detachReadMonitor();
  }

  
  /**
   * Result of one step: elapsed milliseconds and an optional failure message.
   */
  private class HealthCheckStatus {
    
    private int fDuration;
    private String fFailure;
    
    public void setDuration(int duration) {
      fDuration = duration;
    }
    
    
    public void setFailure(String failure) {
      fFailure = failure;
    }
    
    
    public String getFailure() {
      return fFailure;
    }
    
    
    public int getDuration() {
      return fDuration;
    }
  }

  
  /**
   * Forwards the write result to the outer activity, which updates the database row.
   */
  private class HealthCheckSaveCallback implements DataSaveCallback<RequestAccess> {

    @Override
    public void onDataSaveComplete(String id, RequestAccess dataAccess, DatabaseError databaseError) {
      onHealthCheckSaveComplete(id, dataAccess, databaseError);
    }
  }

  
  /**
   * Forwards the monitor's events on the request key to the outer activity's handlers.
   */
  private class RequestChangeListener implements DataLoadCallback<RequestAccess> {

    @Override
    public void onDataChanged(String id, RequestAccess dataAccess) {
      onRequestDataChanged();
    }


    @Override
    public void onDataUnknown(String id) {
      onRequestDataUnknown();
    }


    @Override
    public void onDataLoadingCanceled(String id, DatabaseError databaseError) {
      onRequestDataCanceled(databaseError);
    }
    
  }

  
  private class ShowErrorListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // The tag holds the failure message for FAIL rows and is null otherwise.
      String error = (String)v.getTag();
      
      if( error != null ) {
      
        // error occurred -> show message box
        DialogHelper.showOkDialog(HealthCheckActivity.this, error, "DIALOG_TAG_NO_ACTION");
        
      }
    }
    
  }
  
}
