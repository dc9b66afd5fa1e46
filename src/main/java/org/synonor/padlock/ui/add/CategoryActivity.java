/*
 * initDesign fills every spinner from the downloaded resource caches and restores the last choices
 * from the preferences. setCategory swaps the per-category parts: template samples, conj lists and
 * the name mediator. Every spinner or text change ends in updatePreview, which pushes the current
 * selection into one PadlockDrawable. That drawable is then the source that onStoreLockData writes
 * into the preferences and into the seal. In parallel, an auto-managed GoogleApiClient connects,
 * registerLocationUpdates asks for permission or subscribes, and onLocationChanged feeds a
 * LocationTracker. Continue is enabled only once the tracker has a final fix; onContinue then
 * builds the seal data once and starts the exact-place step.
 */
package org.synonor.padlock.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Date;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.client.seals.CreateSealData;
import org.synonor.padlock.firebase.model.attachments.AttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.WorldAttachmentAccess;
import org.synonor.padlock.firebase.model.attachments.world.header.AttachmentHeaderAccess;
import org.synonor.padlock.firebase.model.seals.SealAccess;
import org.synonor.padlock.firebase.model.seals.SealService;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.EngravingAccess;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;
import org.synonor.padlock.firebase.util.FormatHelper;
import org.synonor.padlock.resources.category.CategoryCache;
import org.synonor.padlock.resources.category.CategoryItem;
import org.synonor.padlock.resources.category.TemplateRenderValues;
import org.synonor.padlock.resources.colors.ColorData;
import org.synonor.padlock.resources.conj.ConjBitmapCache;
import org.synonor.padlock.resources.conj.ConjListCache;
import org.synonor.padlock.resources.init.ResourceData;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.ui.add.util.DesignPreferences;
import org.synonor.padlock.util.LocationTracker;
import org.synonor.padlock.util.MultiLangReader;
import org.synonor.padlock.util.dialogs.DialogHelper;

/**
 * First wizard step, where the padlock is designed: category, lock, template, font, colour, conjs,
 * names or free text and date, with a preview. The choices are kept in the DesignPreferences keys.
 * A coarse fix is taken meanwhile; it is where the exact place step starts.
 */
public class CategoryActivity extends AddSealWizardActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, AdapterView.OnItemSelectedListener {

  /**
   * Passed to requestPermissions and matched again in onRequestPermissionsResult.
   */
  private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 102;

  private CategoryItem[] fCategories;
  private CategoryItem fCategory;
  /**
   * Boxed so that Arrays.asList yields a list of the values and indexOf can find a stored colour.
   * With an int[], asList would give a single-element list holding the array.
   */
  private Integer[] fColors;
  /**
   * Conj ids of the current category in spinner order. Both conj spinner positions index this
   * array, and setCategory replaces it together with their adapters.
   */
  private Integer[] fConjIds;
  /**
   * One template count serves every category; only the render values used for the samples differ.
   */
  private int fTemplateCount;

  private Spinner fCategorySpinner;
  private Spinner fLockSpinner;
  private Spinner fTemplateSpinner;
  private Spinner fFontSpinner;
  private Spinner fColorSpinner;
  private Spinner fConj1Spinner;
  private Spinner fConj2Spinner;
  private EditText fName1;
  private EditText fName2;
  private EditText fFreeText;
  private EditText fDate;
  private ImageView fPreview;
  private TextView fLocationText;
  private View fContinueButton;

  /**
   * Rebuilt by setCategory, because each category has its own "&" rule.
   */
  private NameFreeTextMediator fMediator;
  /**
   * Set while the mediator writes one side, so its own change does not write back the other.
   */
  private boolean fInTextUpdate;
  /**
   * Also the source of the lock, template, font, colour and conj values that onStoreLockData
   * stores.
   */
  private PadlockDrawable fPadlockDrawable;
  private ConjBitmapCache fConjBitmapCache;
  /**
   * Set to coarse below; it holds both the status text and the final fix that enables Continue.
   */
  private LocationTracker fLocationTracker;
  private GoogleApiClient fGoogleApiClient;

  public static void start(Activity parent) {
    Intent intent = createStartIntent(parent, CategoryActivity.class, null);
    parent.startActivityForResult(intent, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_category);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fCategorySpinner = findViewById(R.id.spn_category);
    fLockSpinner = findViewById(R.id.spn_lock);
    fTemplateSpinner = findViewById(R.id.spn_template);
    fFontSpinner = findViewById(R.id.spn_font);
    fColorSpinner = findViewById(R.id.spn_color);
    fConj1Spinner = findViewById(R.id.spn_conj1);
    fConj2Spinner = findViewById(R.id.spn_conj2);
    fName1 = findViewById(R.id.edt_name1);
    fName2 = findViewById(R.id.edt_name2);
    fFreeText = findViewById(R.id.edt_freetext);
    fDate = findViewById(R.id.edt_date);
    fPreview = findViewById(R.id.imv_preview);
    fLocationText = findViewById(R.id.txv_location_status);
    fContinueButton = findViewById(R.id.btn_continue);
    // Stays disabled until updateLocationUI sees a final location, which keeps onContinue from
    // running without one.
    fContinueButton.setEnabled(false);

    fCategories = CategoryCache.getInstance(this).getCategoryList();

    // The design needs the downloaded resources.
    if (fCategories.length == 0) {
      // Returning here skips initDesign, the Continue listener and all location setup, so no fix
      // is ever requested on this path.
      DialogHelper.showOkDialog(this, R.string.txt_wizard_no_resources, DIALOG_TAG_FINISH);
      return;
    }

    initDesign();

    fContinueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onContinue();
      }
    });

    fLocationTracker = new LocationTracker(this);
    fLocationTracker.setCoarse(true);
    // Sets the connecting status before the client exists, so the status text is correct from the
    // start.
    updateLocationStatus(LocationTracker.STATUS_CONNECTING);

    // enableAutoManage ties the connect and disconnect calls to this activity's lifecycle and
    // reports failures to onConnectionFailed. The connection callbacks lead to onConnected, which
    // starts the location request.
    fGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addConnectionCallbacks(this)
        .addApi(LocationServices.API)
        .build();
  }

  /**
   * Fills the choices and restores the last design from the preferences.
   */
  private void initDesign() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    ResourceData resourceData = new ResourceData(this);
    fTemplateCount = resourceData.getTemplateCount();
    fConjBitmapCache = new ConjBitmapCache(this);

    MultiLangReader reader = new MultiLangReader(this);
    String[] names = new String[fCategories.length];
    int categoryIndex = 0;
    // Defaults to the first category's id. If the stored id matches no category, categoryIndex
    // stays 0 and the first category is shown.
    int lastCategory = prefs.getInt(DesignPreferences.PREF_LAST_CATEGORY, fCategories[0].id);
    for (int i = 0; i < fCategories.length; i++) {
      names[i] = reader.getText(fCategories[i].text);
      if (fCategories[i].id == lastCategory) {
        categoryIndex = i;
      }
    }
    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    fCategorySpinner.setAdapter(categoryAdapter);
    fCategorySpinner.setSelection(categoryIndex);

    fLockSpinner.setAdapter(new LockListAdapter(this, resourceData.getLockCount()));
    fLockSpinner.setSelection(prefs.getInt(DesignPreferences.PREF_LOCK_ID, 0));
    fFontSpinner.setAdapter(new FontListAdapter(this, resourceData.getFontCount()));
    fFontSpinner.setSelection(prefs.getInt(DesignPreferences.PREF_FONT_ID, 0));

    fColors = new ColorData(this).getColors();
    Drawable[] swatches = new Drawable[fColors.length];
    for (int i = 0; i < fColors.length; i++) {
      swatches[i] = new ColorDrawable(fColors[i]);
    }
    fColorSpinner.setAdapter(new DrawableListAdapter(swatches));
    // A stored colour that is no longer in the list gives indexOf -1, which Math.max clamps to 0,
    // so the first colour is chosen.
    fColorSpinner.setSelection(Math.max(0, Arrays.asList(fColors).indexOf(prefs.getInt(DesignPreferences.PREF_COLOR, fColors[0]))));

    // The template and conj choices are restored through setCategory, because both depend on the
    // category's adapters. The conj defaults come from that category's render values.
    setCategory(fCategories[categoryIndex], prefs.getInt(DesignPreferences.PREF_TEMPLATE_ID, 0),
        prefs.getInt(DesignPreferences.PREF_CONJ_ID1, fCategories[categoryIndex].renderValues.conj1),
        prefs.getInt(DesignPreferences.PREF_CONJ_ID2, fCategories[categoryIndex].renderValues.conj2));

    fInTextUpdate = true;
    fName1.setText(prefs.getString(DesignPreferences.PREF_NAME1, ""));
    fName2.setText(prefs.getString(DesignPreferences.PREF_NAME2, ""));
    fFreeText.setText(prefs.getString(DesignPreferences.PREF_FREETEXT, ""));
    // Without a stored date, today's date is used, formatted by FormatHelper.
    fDate.setText(prefs.getString(DesignPreferences.PREF_DATE, FormatHelper.convertToStringTMYYYY(new Date())));
    fInTextUpdate = false;

    // The watchers are attached only after the stored texts are in, so restoring them triggers
    // neither a mediator sync nor a preview update. true marks the name fields; free text and date
    // share false.
    fName1.addTextChangedListener(new DesignTextWatcher(true));
    fName2.addTextChangedListener(new DesignTextWatcher(true));
    fFreeText.addTextChangedListener(new DesignTextWatcher(false));
    fDate.addTextChangedListener(new DesignTextWatcher(false));

    // The listeners are set after every selection has been made, and the explicit updatePreview
    // below draws the first preview.
    fCategorySpinner.setOnItemSelectedListener(this);
    fLockSpinner.setOnItemSelectedListener(this);
    fTemplateSpinner.setOnItemSelectedListener(this);
    fFontSpinner.setOnItemSelectedListener(this);
    fColorSpinner.setOnItemSelectedListener(this);
    fConj1Spinner.setOnItemSelectedListener(this);
    fConj2Spinner.setOnItemSelectedListener(this);

    updatePreview();
  }

  /**
   * A category brings its own template samples, conj list and the "&" rule for the names.
   */
  private void setCategory(CategoryItem category, int templateId, int conjId1, int conjId2) {
    fCategory = category;
    TemplateRenderValues renderValues = category.renderValues;

    // A new adapter per category is needed because the template samples render with that
    // category's values. The template is kept by position.
    fTemplateSpinner.setAdapter(new TemplateListAdapter(this, fTemplateCount, renderValues));
    fTemplateSpinner.setSelection(templateId);

    // The conj list depends on the category id, so a stored conj id may be missing from it;
    // conjIndex then falls back.
    fConjIds = ConjListCache.getInstance(this).getConjList(category.id);
    fConj1Spinner.setAdapter(createConjAdapter());
    fConj2Spinner.setAdapter(createConjAdapter());
    fConj1Spinner.setSelection(conjIndex(conjId1, renderValues.conj1));
    fConj2Spinner.setSelection(conjIndex(conjId2, renderValues.conj2));

    // A fresh mediator is bound to the same three fields, so name and free-text syncing follows
    // the new category's rule from here on.
    fMediator = new NameFreeTextMediator(renderValues.amp);
    fMediator.setFields(fName1, fName2, fFreeText);
    fName1.setHint(renderValues.name1);
    fName2.setHint(renderValues.name2);
  }

  private DrawableListAdapter createConjAdapter() {
    Drawable[] conjs = new Drawable[fConjIds.length];
    for (int i = 0; i < conjs.length; i++) {
      // Each spinner row gets its own copy, since the cache shares one drawable per id.
      Drawable conj = fConjBitmapCache.getBitmap(fConjIds[i]);
      // A drawable without a constant state cannot be copied, so that one instance is shared
      // between the rows.
      conjs[i] = conj.getConstantState() != null ? conj.getConstantState().newDrawable() : conj;
    }
    return new DrawableListAdapter(conjs);
  }

  /**
   * Example: with ids [7, 3, 9], conjId 4 and default 9, the first lookup gives -1, the fallback
   * gives 2, and 2 is returned. If both ids are missing, -1 is clamped to 0.
   */
  private int conjIndex(int conjId, int defaultConjId) {
    int index = Arrays.asList(fConjIds).indexOf(conjId);
    if (index < 0) {
      index = Arrays.asList(fConjIds).indexOf(defaultConjId);
    }
    return Math.max(0, index);
  }

  private static int selected(Spinner spinner) {
    // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected. The clamp to
    // 0 keeps the array lookups in updatePreview and onItemSelected in range.
    return Math.max(0, spinner.getSelectedItemPosition());
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The identity check keeps a repeated selection of the same category from rebuilding the
    // adapters. The old conj ids are read from fConjIds before setCategory replaces it, so they
    // are carried over by id rather than by position.
    if (parent == fCategorySpinner && fCategories[position] != fCategory) {
      setCategory(fCategories[position], selected(fTemplateSpinner), fConjIds[selected(fConj1Spinner)],
          fConjIds[selected(fConj2Spinner)]);
    }
    // Every spinner change, including a category change, ends in a preview update.
    updatePreview();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Brings the preview in line with the choices; a new lock gets a new drawable with the same
   * engraving.
   */
  private void updatePreview() {
    int lockId = selected(fLockSpinner);
    if (fPadlockDrawable == null) {
      fPadlockDrawable = new PadlockDrawable(this, lockId);
      // Closed size is set only on the first drawable; a drawable made by createNewDrawable is
      // assumed to take over such settings.
      fPadlockDrawable.setUseClosedSize(true);
    } else if (fPadlockDrawable.getLockId() != lockId) {
      fPadlockDrawable = fPadlockDrawable.createNewDrawable(this, lockId);
    }
    // Set on every call, because the lock branch above may have replaced the instance.
    fPreview.setImageDrawable(fPadlockDrawable);

    int templateId = selected(fTemplateSpinner);
    if (fPadlockDrawable.getTemplateId() != templateId) {
      fPadlockDrawable.setTemplateId(templateId);
    }
    int fontId = selected(fFontSpinner);
    if (fPadlockDrawable.getFontId() != fontId) {
      fPadlockDrawable.setFontId(fontId);
    }
    // Colour and conj values are looked up from the spinner positions, and the texts are trimmed,
    // so surrounding spaces never reach the engraving.
    fPadlockDrawable.setGravureColor(fColors[selected(fColorSpinner)]);
    fPadlockDrawable.setConjId1(fConjIds[selected(fConj1Spinner)]);
    fPadlockDrawable.setConjId2(fConjIds[selected(fConj2Spinner)]);
    fPadlockDrawable.setName1(fName1.getText().toString().trim());
    fPadlockDrawable.setName2(fName2.getText().toString().trim());
    fPadlockDrawable.setFreeText(fFreeText.getText().toString().trim());
    fPadlockDrawable.setDate(fDate.getText().toString().trim());
  }

  private class DesignTextWatcher implements TextWatcher {

    private final boolean fNames;

    DesignTextWatcher(boolean names) {
      fNames = names;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The mediator writes into the other side's fields, which fires those fields' watchers.
      // While the flag is set, those watchers skip syncing and only refresh the preview, so no
      // loop arises.
      if (!fInTextUpdate) {
        fInTextUpdate = true;
        if (fNames) {
          fMediator.namesToFreeText();
        } else if (s == fFreeText.getText()) {
          fMediator.freeTextToNames();
        }
        fInTextUpdate = false;
      }
      updatePreview();
    }
  }

  private void onContinue() {
    // Continue is enabled only once a final fix exists, so location is non-null here.
    Location location = fLocationTracker.getFinalLocation();

    // Created only on the first Continue. After a later step goes back, the base class restores
    // fSealData, so the seal keeps its id and host data.
    if (fSealData == null) {
      fSealData = createSealData(location);
    }
    // Runs after the creation, so the design is written into the new seal as well.
    onStoreLockData();

    // The exact-place step starts from the coarse position of this fix.
    ExactLocationActivity.start(this, fSealData, location.getLatitude(), location.getLongitude());
  }

  /**
   * A new seal: its id, the host with the coarse position, an empty engraving that the design
   * fills in, the signed-in user as creator and a header for the attachments.
   */
  private CreateSealData createSealData(Location coarseLocation) {
    // The map is only shown to a signed-in user.
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    HostAccess hostAccess = new HostAccess();
    hostAccess.setCreatedNow();
    hostAccess.setCoarseLat(coarseLocation.getLatitude());
    hostAccess.setCoarseLng(coarseLocation.getLongitude());
    // The flag marks the coarse position as set.
    hostAccess.setCoarseLocationSet(true);

    EngravingAccess engravingAccess = new EngravingAccess();
    engravingAccess.setFormalAccess(new FormalAccess());

    PadlockAccess padlockAccess = new PadlockAccess();
    padlockAccess.setHostAccess(hostAccess);
    padlockAccess.setEngravingAccess(engravingAccess);

    SealsUsersListAccess usersAccess = new SealsUsersListAccess();
    // The creator is the signed-in user; co-owners are added in a later step.
    usersAccess.setCreateUser(userId);

    SealAccess sealAccess = new SealAccess();
    sealAccess.setPadlockAccess(padlockAccess);
    sealAccess.setSealsUsersListAccess(usersAccess);

    AttachmentHeaderAccess headerAccess = new AttachmentHeaderAccess();
    // The header records the same user and the current time as its last update.
    headerAccess.setUpdateBy(userId);
    headerAccess.setUpdateAtNow();
    WorldAttachmentAccess worldAccess = new WorldAttachmentAccess();
    worldAccess.setHeaderAccess(headerAccess);
    AttachmentAccess attachmentAccess = new AttachmentAccess();
    attachmentAccess.setWorldAttachmentAccess(worldAccess);

    CreateSealData sealData = new CreateSealData();
    sealData.sealId = new SealService().createId();
    sealData.sealAccess = sealAccess;
    sealData.attachmentAccess = attachmentAccess;
    return sealData;
  }

  /**
   * Keeps the design in the preferences and, once the seal exists, writes it into the seal: the
   * engraving fields the template shows and the title of the attachments.
   */
  @Override
  protected void onStoreLockData() {
    super.onStoreLockData();

    // Null only when initDesign never ran, because the resources were missing. A back press on
    // that screen then stores nothing.
    if (fPadlockDrawable == null) {
      return;
    }

    String name1 = fName1.getText().toString().trim();
    String name2 = fName2.getText().toString().trim();
    String freeText = fFreeText.getText().toString().trim();

    // apply writes the preferences asynchronously; the next initDesign reads these keys.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putInt(DesignPreferences.PREF_LAST_CATEGORY, fCategory.id)
        .putInt(DesignPreferences.PREF_LOCK_ID, fPadlockDrawable.getLockId())
        .putInt(DesignPreferences.PREF_TEMPLATE_ID, fPadlockDrawable.getTemplateId())
        .putInt(DesignPreferences.PREF_FONT_ID, fPadlockDrawable.getFontId())
        .putInt(DesignPreferences.PREF_COLOR, fPadlockDrawable.getGravureColor())
        .putInt(DesignPreferences.PREF_CONJ_ID1, fPadlockDrawable.getConjId1())
        .putInt(DesignPreferences.PREF_CONJ_ID2, fPadlockDrawable.getConjId2())
        .putString(DesignPreferences.PREF_NAME1, name1)
        .putString(DesignPreferences.PREF_NAME2, name2)
        .putString(DesignPreferences.PREF_FREETEXT, freeText)
        .putString(DesignPreferences.PREF_DATE, fDate.getText().toString().trim())
        .apply();

    // Before the first Continue there is no seal yet, so going back from this step saves only the
    // preferences.
    if (fSealData != null) {
      PadlockAccess padlockAccess = fSealData.sealAccess.getPadlockAccess();
      padlockAccess.getHostAccess().setCategoryId(fCategory.id);
      // The drawable fills the padlock access; its formal names and free text are read back below
      // to build the title.
      fPadlockDrawable.getAccessData(padlockAccess);

      FormalAccess formalAccess = padlockAccess.getEngravingAccess().getFormalAccess();
      // The title is built from the values stored in the seal, not from the raw fields, so it
      // matches the engraving.
      String title = fMediator.toTitle(formalAccess.getName1(), formalAccess.getName2(), formalAccess.getFreeText());
      fSealData.attachmentAccess.getWorldAttachmentAccess().getHeaderAccess().setTitle(title);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    registerLocationUpdates(true);
  }

  private void registerLocationUpdates(boolean executePermissionRequest) {
    // Once a final fix exists, a reconnection does not subscribe again.
    if (fLocationTracker.getFinalLocation() != null) {
      return;
    }

    // Either permission is enough to request updates; only when both are missing is the user
    // asked.
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      // false comes from onRequestPermissionsResult, so a refusal shows the denied status instead
      // of asking again in a loop.
      if (executePermissionRequest) {
        // Fine, since the exact place step needs it too.
        ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        updateLocationStatus(LocationTracker.STATUS_REQUESTING_PERMISSION);
      } else {
        updateLocationStatus(LocationTracker.STATUS_PERMISSION_DENIED);
      }
    } else {
      LocationRequest locationRequest = new LocationRequest();
      // Updates every 1 s, or every 500 ms at most, with high accuracy. The coarse tracker still
      // decides when a fix counts as final.
      locationRequest.setInterval(1000);
      locationRequest.setFastestInterval(500);
      locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      LocationServices.FusedLocationApi.requestLocationUpdates(fGoogleApiClient, locationRequest, this);
      updateLocationStatus(LocationTracker.STATUS_LOCATING);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // If the client is not connected yet, onConnected registers later.
    if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && fGoogleApiClient.isConnected()) {
      registerLocationUpdates(false);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    updateLocationStatus(LocationTracker.STATUS_CONNECTION_FAILURE);
  }

  @Override
  public void onLocationChanged(Location location) {
    // The fix is handed over together with the locating status; the tracker decides whether it
    // becomes final.
    fLocationTracker.updateLocation(location, LocationTracker.STATUS_LOCATING);

    // One coarse fix is enough; the exact place step follows the GPS itself.
    if (fLocationTracker.getFinalLocation() != null) {
      // The updates are removed once the fix is final, so the GPS is no longer polled by this
      // step.
      LocationServices.FusedLocationApi.removeLocationUpdates(fGoogleApiClient, this);
    }
    updateLocationUI();
  }

  private void updateLocationStatus(int status) {
    // Passes no location, only a new status.
    fLocationTracker.updateLocation(null, status);
    updateLocationUI();
  }

  private void updateLocationUI() {
    fLocationText.setText(fLocationTracker.getStatusText());
    // This is the only place that enables Continue.
    fContinueButton.setEnabled(fLocationTracker.getFinalLocation() != null);
  }

  /**
   * Spinner rows that show one drawable each: a colour swatch or a conj image.
   */
  private class DrawableListAdapter extends BaseAdapter {

    private final Drawable[] fDrawables;

    DrawableListAdapter(Drawable[] drawables) {
      fDrawables = drawables;
    }

    @Override
    public int getCount() {
      return fDrawables.length;
    }

    @Override
    public Object getItem(int position) {
      // The item is its position, since callers only need the index into the matching array.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled view always comes from this adapter, which creates only ImageViews, so the cast
      // holds.
      ImageView view = (ImageView) convertView;
      if (view == null) {
        view = new ImageView(parent.getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelSize(R.dimen.dim_wizard_row_height)));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
      }
      view.setImageDrawable(fDrawables[position]);
      return view;
    }
  }
}
