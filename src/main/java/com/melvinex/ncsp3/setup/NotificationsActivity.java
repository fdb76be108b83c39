/*
 * Shows an editable list of notification settings (alarms, a battery voltage threshold, tank
 * levels and HVAC high and low temperatures) in a DragSortListView, and keeps every edit in one
 * NotificationsEditAgent until the user leaves. onCreate wires the navigation buttons and calls
 * initialList2, which builds the item list on a worker thread and sets the adapter on the UI
 * thread. The adapter's getView picks a branch by item type, adds extra panels to a row the first
 * time it needs them, and attaches shared listeners. Those listeners read row state from view tags
 * and write changes to the agent. Leaving through btnBack2, btnHome or btnInfo goes through
 * onBackKeyEvent, which checks the HVAC thresholds and then asks whether to save: Cancel passes
 * the captured items to loadNotifications, and Confirm stores and syncs them on another thread
 * unless demo mode is on.
 */
package com.melvinex.ncsp3.setup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvinex.agent.NotificationsEditAgent;
import com.melvinex.common.Equip;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.data.TankOption;
import com.melvinex.ncsp3.R;
import com.melvinex.view.SquareButton;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class NotificationsActivity extends SetupListActivity
{
  /**
   * Item type value that getView compares with entity.getType() to draw a row as a section header:
   * a title plus, except on the first row, a separator.
   */
  public final static byte TYPE_HEADER = 2;
  /**
   * One agent per activity. The adapter and every listener read and write through it, and the save
   * and cancel paths lock on its class object.
   */
  private NotificationsEditAgent notificationsEditAgent = new NotificationsEditAgent();
  /**
   * Indexed by TankOption.msgIdx in getView and TankClickListener. It is filled in initialList2,
   * so it must be set before any tank row is bound.
   */
  private static int[] tankOptionIcons;
  public NotificationsActivity()
  {
    super();
    // The agent is told to refresh as soon as the activity object is constructed, before any view
    // exists.
    notificationsEditAgent.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setViewIndex(SETUP_NOTIFICATIONS);
    setTitle(getResources().getString(R.string.action_settings) + " > " +
             getResources().getString(R.string.nofifications));

    // btnBack2 goes through onBackKeyEvent, so leaving by it runs the HVAC check and the save
    // prompt.
    Button btn = (Button)findViewById(R.id.btnBack2);
    btn.setBackgroundResource(R.drawable.buttonback);
    btn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackKeyEvent(R.id.btnBack2);
      }
    });

    btn = (Button)findViewById(R.id.btnBack);
    // btnBack takes its look from setBackButtonState, and any listener set on it earlier is then
    // cleared, so tapping it does nothing on this screen.
    setBackButtonState(btn);
    btn.setOnClickListener(null);

    final DragSortListView lstSorter = (DragSortListView)findViewById(R.id.ListEquip);
    /*
     * no any divider
     */
    lstSorter.setDivider(null);
    // The footer is inflated with the list as parent for its layout params but is not attached
    // there. It is added before setAdapter runs on the worker thread, the order older list views
    // require for footers.
    lstSorter.addFooterView((ViewGroup)getLayoutInflater().inflate(R.layout.listview_footer, lstSorter, false));

    initialList2(lstSorter);
  }


  @Override
  public void update()
  {
    super.update();
  }

  public void notifyDataChange()
  {
    DragSortListView view = (DragSortListView)findViewById(R.id.ListEquip);
    // getInputAdapter returns the adapter given to setAdapter rather than the wrapper the list
    // builds around it for the footer, which is why the cast to NotificationsAdapter works.
    NotificationsAdapter adapter = (NotificationsAdapter)view.getInputAdapter();
    // This goes through the adapter's override, so the agent is notified as well as the list.
    adapter.notifyDataSetChanged();
  }

  protected void initialList2(final DragSortListView lstSorter)
  {
    Button btn = (Button)findViewById(R.id.btnHome);
    btn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackKeyEvent(R.id.btnHome);
      }
    });

    btn = (Button)findViewById(R.id.btnInfo);
    btn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackKeyEvent(R.id.btnInfo);
      }
    });

    // The position in this array is the TankOption.msgIdx value, so the order of these drawables
    // must match those indices.
    tankOptionIcons = new int[]{
      R.drawable.button_off,
      R.drawable.button_0_3,
      R.drawable.button_1_3,
      R.drawable.button_2_3,
      R.drawable.button_3_3
    };


    // Rows don't react to item clicks; all interaction goes through the listeners set on their
    // buttons.
    lstSorter.setOnItemClickListener(null);
    // The item list and the adapter are built on a worker thread, and only setAdapter is posted to
    // the UI thread, where views must be touched. Until that runnable runs, the list has only its
    // footer and no input adapter.
    new Thread()
    {
      public void run()
      {
        List<EquipItem> list = notificationsEditAgent.generateEquipItemList(NotificationsActivity.this);
        final NotificationsAdapter adapter = new NotificationsAdapter(NotificationsActivity.this, list);
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            lstSorter.setAdapter(adapter);
          }
        });
      }
    }.start();

  }


  /**
   * The id names the button that was pressed and picks the destination once the dialog is
   * answered: btnBack2 goes to setup, btnHome to home, btnInfo to info, and any other id finishes
   * the activity.
   */
  private void onBackKeyEvent(final int id)
  {

    // Leaving is blocked when both HVAC alarms are on and the high value is not above the low one.
    // For example, high 70 with low 75 is blocked, and so is high 70 with low 70 because the test
    // is <=. High 76 with low 75 passes.
    if(notificationsEditAgent.getNotificationStatusById("hvac_item")
        &&  notificationsEditAgent.getNotificationExtendStatusById("hvac_item")
        && notificationsEditAgent.getNotificationValueById("hvac_item") <= notificationsEditAgent.getNotificationExtendValueById("hvac_item"))
    {
      SingleDialog.getInstance().showInvalidTemperatureSetting();

      DragSortListView view = (DragSortListView)findViewById(R.id.ListEquip);
      NotificationsAdapter adapter = (NotificationsAdapter)view.getInputAdapter();

      // getHvacPosition returns an index into the adapter's list, and the header count is added to
      // turn it into a list position. If there is no "hvac_item", the index equals the list size.
      view.setSelection(adapter.getHvacPosition() + view.getHeaderViewsCount());
      return;
    }

    final Dialog dialog;

    dialog = SingleDialog.getInstance().getDialog(R.layout.dialog_information);
    ((TextView)dialog.findViewById(R.id.textText)).setText(getString(R.string.notifications_save));
    // The items are captured once, before either button is pressed, so Cancel and Confirm both
    // work on the same list.
    final List<EquipItem> items = notificationsEditAgent.generateEquipItemList(this);

    Button btn = (Button)dialog.findViewById(R.id.btnCancel);
    btn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Cancel and Confirm lock on the same class object, so a reload here can't interleave with
        // a store that is still running on the Confirm thread.
        synchronized(notificationsEditAgent.getClass())
        {
          notificationsEditAgent.loadNotifications(NotificationsActivity.this, items);
        }
        dialog.dismiss();
        // Navigation happens only after the dialog is dismissed, using the id captured when
        // onBackKeyEvent was called.
        if(id == R.id.btnBack2)      pressToSetup();
        else if(id == R.id.btnHome)  pressToHome();
        else if(id == R.id.btnInfo)  pressToInfo();
        else finish();
      }
    });
    btn = (Button)dialog.findViewById(R.id.btnOK);
    btn.setText(getString(R.string.confirm));
    btn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The Confirm work runs on a new thread. Dismissing the dialog and navigating also happen
        // from that thread, after the store finishes or is skipped.
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            // In demo mode nothing is copied, stored or synced, but the dialog still closes and
            // navigation still happens, so the edits are not kept.
            if(!SingleState.getInstance().isDemoMode())
            {
              synchronized(notificationsEditAgent.getClass())
              {
                // Under one lock: copyToOrigin runs first, then the items are stored and synced,
                // low power is reset, and power warnings 1 and 2 are closed, in that order.
                notificationsEditAgent.copyToOrigin();
                notificationsEditAgent.storeNotifications(NotificationsActivity.this, items);
                notificationsEditAgent.syncNotificationSettings_v01(NotificationsActivity.this);
                notificationsEditAgent.compelResetLowPower();
                SingleDialog instance = SingleDialog.getInstance();
                instance.closePowerWarning(1);
                instance.closePowerWarning(2);
              }
            }
            dialog.dismiss();
            if(id == R.id.btnBack2)      pressToSetup();
            else if(id == R.id.btnHome)  pressToHome();
            else if(id == R.id.btnInfo)  pressToInfo();
            else finish();

          }
        }).start();

      }
    });
    dialog.show();

  }


  /**
   * Handles the high (button_2) and low (button_3) switches of the HVAC row. A click is ignored
   * while the area button (button_1) is not selected. Otherwise it toggles the switch, shows or
   * hides the matching value panel, updates the row's count of enabled switches, greys or whitens
   * the area text and writes the switch status to the agent.
   */
  private class HvacClickListener2 implements  View.OnClickListener
  {
    private Context context;
    public HvacClickListener2(Context context)
    {
      this.context = context;
    }
    @Override
    public void onClick(View v)
    {
      // The count tag lives on button_1's parent, as set in getView. This relies on panel_1 and
      // panel_2 sitting directly in that same view, so that v's grandparent is it for both
      // switches.
      ViewGroup panel_1 = (ViewGroup) v.getParent();
      ViewGroup groupView = (ViewGroup)panel_1.getParent();
      View btnHavcEntry = groupView.findViewById(R.id.button_1);
      if(!btnHavcEntry.isSelected())
      {
        return;
      }
      // The entity id is read from the area button, which getView tags for HVAC rows.
      String entityId = (String)btnHavcEntry.getTag(R.id.notifications_id);
      Log.i("debug","entityId : " + entityId);
      /** v for button_2, button_3
       * panel_1 for panel_1, then got sub_panel_1
       * groupView for item, then got sub_panel_2, label, up, down
       */
      v.setSelected(!v.isSelected());

      View view = null;

      // The unkeyed tag set in getView tells high from low. panel_1 here is v's own parent, so for
      // button_3 it is panel_2, which holds sub_panel_2.
      if(((Integer)v.getTag()).intValue() == R.id.hvac_high)
      {
        view = panel_1.findViewById(R.id.sub_panel_1);

      }
      else if(((Integer)v.getTag()).intValue() == R.id.hvac_low)
      {
        view = panel_1.findViewById(R.id.sub_panel_2);

      }
      if(null != view)
      {
        if(v.isSelected())
        {
          view.setVisibility(View.VISIBLE);
          // The count moves by one with each toggle and, while it matches the two switches, stays
          // between 0 and 2. For example, turning on low while high is on takes it from 1 to 2.
          groupView.setTag(R.id.notifications_hvac_selection,
                          ((Integer)groupView.getTag(R.id.notifications_hvac_selection)).intValue() + 1);
        }
        else
        {
          view.setVisibility(View.GONE);
          groupView.setTag(R.id.notifications_hvac_selection,
                          ((Integer)groupView.getTag(R.id.notifications_hvac_selection)).intValue() - 1);
        }
      }
      int primary = getResources().getColor(R.color.colorAlphaGray);
      // Any enabled switch makes the area text white; with none it falls back to grey.
      if(((Integer)groupView.getTag(R.id.notifications_hvac_selection)).intValue() > 0)
      {
        primary = getResources().getColor(android.R.color.white);
      }
      ((Button) groupView.findViewById(R.id.button_1)).setTextColor(primary);

      // button_2 maps to the main status and button_3 to the extended status, the same fields the
      // HVAC check in onBackKeyEvent reads.
      if(v.getId() == R.id.button_2)
      {
        notificationsEditAgent.setNotificationsStatus(entityId, v.isSelected());
      }
      else if(v.getId() == R.id.button_3)
      {
        notificationsEditAgent.setNotificationsExtendStatus(entityId, v.isSelected());
      }
    }
  }
  /**
   * Cycles the HVAC area button through "none" and each HVAC unit, then writes the choice,
   * switches and values of the row to the agent. The unit list is fetched once, when the listener
   * is created.
   */
  private class HvacClickListener implements  View.OnClickListener
  {
    private Context context;
    private List<EquipItem> options = EquipManager.getInstance().getItemsFromViewID(HVAC_VIEW);
    public HvacClickListener(Context context)
    {
      this.context = context;
    }
    @Override
    public void onClick(View v)
    {
      // The stored option runs 0..N for N units, and 0 means none. With N = 3, a tag of 1 becomes
      // 2, and a tag of 3 becomes 4 % 4 = 0, which clears the row. With no units, size + 1 is 1
      // and every click gives 0.
      int optionId = ((Integer)v.getTag(R.id.notifications_option)).intValue() + 1;
      optionId %= options.size()+1;
      //⇒optionId equal 0, clear the status
      v.setTag(R.id.notifications_option, optionId);

      // v is button_1, so its parent is the row view that holds panel_1, panel_2 and the selection
      // count tag.
      ViewGroup groupView = (ViewGroup)v.getParent();

      if(optionId > 0)
      {
        v.setSelected(true);

        // The button shows the chosen unit's IO address. It uses the same getItemsFromViewID(HVAC_VIEW)
        // list and the same N - 1 indexing as getView, so both lists must keep the same order.
        String ioAddress = options.get(optionId-1).getIOAddress() + "";
        ((Button)v).setText(ioAddress);

        String entityId = (String)v.getTag(R.id.notifications_id);

        // When a unit is picked, the switches and values shown in the row are written again, so
        // the agent matches the widgets. This assumes the row was built as an HVAC row, with
        // panel_2 and both sub panels present.
        notificationsEditAgent.setNotificationsStatus(entityId, groupView.findViewById(R.id.panel_1).findViewById(R.id.button_2).isSelected());
        notificationsEditAgent.setNotificationsExtendStatus(entityId, groupView.findViewById(R.id.panel_2).findViewById(R.id.button_3).isSelected());

        ViewGroup subPanel = (ViewGroup) groupView.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1);
        if(null != subPanel )
        {
          // The value comes from the label's float tag, which getView sets and
          // AdjustmentsTouchListener updates; it must hold a Float.
          notificationsEditAgent.setNotificationsValue(entityId, (Float) groupView.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1).findViewById(R.id.label).getTag(R.id.notifications_info_float));
        }
        ViewGroup subPanel_2 = (ViewGroup) groupView.findViewById(R.id.panel_2).findViewById(R.id.sub_panel_2);

        if(null != subPanel_2 )
        {
          notificationsEditAgent.setNotificationsExtendValue(entityId, (Float) groupView.findViewById(R.id.panel_2).findViewById(R.id.sub_panel_2).findViewById(R.id.label).getTag(R.id.notifications_info_float));
        }
      }
      else
      {
        // Clearing resets the whole row: the button is blank, grey and unselected, both switches
        // are off, both value panels are hidden, the count is 0 and both statuses are false.
        v.setSelected(false);
        Button button = (Button)v;
        button.setText("");
        int primary = getResources().getColor(R.color.colorAlphaGray);
        button.setTextColor(primary);
        groupView.findViewById(R.id.panel_1).findViewById(R.id.button_2).setSelected(false);
        groupView.findViewById(R.id.panel_2).findViewById(R.id.button_3).setSelected(false);

        if(null != groupView.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1)) groupView.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1).setVisibility(View.GONE);
        if(null != groupView.findViewById(R.id.panel_2).findViewById(R.id.sub_panel_2)) groupView.findViewById(R.id.panel_2).findViewById(R.id.sub_panel_2).setVisibility(View.GONE);
        groupView.setTag(R.id.notifications_hvac_selection, 0);
        notificationsEditAgent.setNotificationsStatus((String)v.getTag(R.id.notifications_id), false);
        notificationsEditAgent.setNotificationsExtendStatus((String)v.getTag(R.id.notifications_id), false);
      }
      v.invalidate();
      // The option is stored as index + 1 into the HVAC unit list, or 0 for none, matching how
      // getView reads it back.
      notificationsEditAgent.seteNotificationsOption((String)v.getTag(R.id.notifications_id), optionId);
    }
  }
  /**
   * Press-and-hold stepper for the up and down buttons of a value panel. One press moves the value
   * by one step, and holding repeats it. The value lives in the label's float tag and is sent to
   * the agent only on release. One instance serves many rows, and its single timer field follows
   * the latest press.
   */
  private class AdjustmentsTouchListener implements View.OnTouchListener
  {
    private float PROGRESS = 0.1f;
    private float MINIMUM = 0.0f;
    private float MAXIMUM = 0.0f;
    private float ORIGINAL_MINIMUM;
    private float ORIGINAL_MAXIMUM;

    private Context context;
    private Timer  timer = null;

    public AdjustmentsTouchListener(Context context, float p, float min, float max)
    {
      PROGRESS = p;    MINIMUM = min;    MAXIMUM = max;
      ORIGINAL_MINIMUM = min;    ORIGINAL_MAXIMUM = max;
      this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      // When SquareButton reports that the touch has left the button, the event is treated as a
      // release, so repeating stops and the value is committed.
      int action = event.getActionMasked();

      if(((SquareButton) v).isTouchOutOfBound(event))  action = MotionEvent.ACTION_UP;
      // The label is looked up within the button's own parent. Both sub panels reuse the ids
      // label, up and down, so a search from any wider view could find the wrong one.
      final View label = ((ViewGroup)v.getParent()).findViewById(R.id.label);
      float step = 0.0f;
      switch(action)
      {
        case MotionEvent.ACTION_DOWN:
          // up adds the step and down subtracts it. Any other id gets a step of 0, which redraws
          // without changing the value.
          if(v.getId() == R.id.up) step = PROGRESS;
          else if(v.getId() == R.id.down) step = -PROGRESS;
          // One step is applied at once. The timer then repeats the same step after 800 ms and
          // every 500 ms after that, until release.
          setValue(step, label);
          timer = createTimer(step, label);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // The timer is cancelled before the commit so no later tick changes the tag once the
          // value has been read.
          if(null != timer){   timer.cancel();  timer = null;}
          // A cancel (the list taking the gesture to scroll) counts as a release.
          // Commit on release only. The parent's id decides the field: sub_panel_1 holds the
          // high/battery value and sub_panel_2 holds the extended (low) value. The label must be a
          // sibling of up/down and carry the notifications_id and notifications_info_float tags.
          String entityId = (String)((ViewGroup)v.getParent()).findViewById(R.id.label).getTag(R.id.notifications_id);
          int parentId = ((ViewGroup)v.getParent()).getId();
          if(R.id.sub_panel_1 == parentId )
          {
            notificationsEditAgent.setNotificationsValue(
                entityId,
                (Float)((ViewGroup)v.getParent()).findViewById(R.id.label).getTag(R.id.notifications_info_float));
          }
          else if(R.id.sub_panel_2 == parentId )
          {
            notificationsEditAgent.setNotificationsExtendValue(
                entityId,
                (Float)((ViewGroup)v.getParent()).findViewById(R.id.label).getTag(R.id.notifications_info_float));
          }
          break;
        default:
      }
      // Returning true consumes every event, including ACTION_DOWN, so the rest of the gesture
      // keeps coming here and the button's own click handling never runs.
      v.invalidate();
      return true;
    }


    /**
     * Also assigns the timer field itself. Ticks run on the timer's own thread and call setValue,
     * which posts the text update to the UI thread.
     */
    private Timer createTimer(float step, final View view)
    {
      final float offset = step;
      timer = new Timer("NotificationsTouchButton");
      TimerTask task = new TimerTask()
      {
        @Override
        public void run()
        {
          setValue(offset, view);
        }
      };
      timer.schedule(task, 800, 500);
      return timer;
    }

    private boolean setValue(float step, final View view)
    {
      // Adds the step and rounds to one decimal. For example, 12.3 + 0.1 gives about 12.4000001,
      // times 10 rounds to 124, and 124 / 10 = 12.4. The int from Math.round is cast to float
      // before dividing, so the division keeps the fraction.
      Float value = ((Float)view.getTag(R.id.notifications_info_float)).floatValue();
      value += step;
      value = (float)(Math.round(value * 10)) / 10;
      // Out-of-range results are dropped and the old value stays. For example, voltage at 14.4
      // plus 0.1 is 14.5, above 14.4, so it doesn't move. Always returns true.
      if( value <= MAXIMUM && value >= MINIMUM)
      {
        view.setTag(R.id.notifications_info_float, value);

        // The text is set through post so it runs on the UI thread even from a timer tick. It
        // reads the tag again when it runs and formats it with the format resource stored on the
        // label, in English locale so the decimal mark is a dot.
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            ((TextView)view).setText(String.format(
                                       Locale.ENGLISH,
                                       getString(((Integer)view.getTag(R.id.notifications_text_format)).intValue()),
                                       ((Float)view.getTag(R.id.notifications_info_float)).floatValue()
                                     ));
          }
        });


      }
      return true;
    }
  }
  /**
   * Cycles a tank button through the entries of its TankOption array. The button's option tag is
   * the position in that array, not the stored level code. Every array used here starts with the
   * off entry, so position 0 means off.
   */
  private class TankClickListener implements View.OnClickListener
  {
    private TankOption[] tankOption;
    public TankClickListener(TankOption[] option)
    {
      this.tankOption = option;
    }
    @Override
    public void onClick(View v)
    {
      int optionId = ((Integer)v.getTag(R.id.notifications_option)).intValue() + 1;
      // With three entries the position goes 0, 1, 2, 0. Unlike the HVAC cycle, the off state is
      // an array entry, so the modulus is the length itself.
      optionId %= tankOption.length;
      //⇒optionId equal 0, clear the status
      v.setTag(R.id.notifications_option, optionId);

      if(optionId != 0) v.setSelected(true);
      else v.setSelected(false);

      // Each entry's msgIdx picks the icon, and its levelCode is what the agent stores; the
      // selected state drives the status.
      v.setBackgroundResource(tankOptionIcons[tankOption[optionId].msgIdx]);
      v.invalidate();
      notificationsEditAgent.setNotificationsStatus((String)v.getTag(R.id.notifications_id), v.isSelected());
      notificationsEditAgent.seteNotificationsOption((String)v.getTag(R.id.notifications_id), tankOption[optionId].levelCode);
    }
  }

  /**
   * Toggles the battery switch and shows the value panel while it is on. sub_panel_1 is found in
   * the switch's own parent, which is where complementBatteryArea puts it.
   */
  private class BatteryClickListener implements View.OnClickListener
  {
    public BatteryClickListener() {  }
    @Override
    public void onClick(View v)
    {
      v.setSelected(!v.isSelected());
      notificationsEditAgent.setNotificationsStatus((String)v.getTag(R.id.notifications_id), v.isSelected());
      if(v.isSelected())
      {
        ((ViewGroup)v.getParent()).findViewById(R.id.sub_panel_1).setVisibility(View.VISIBLE);
      }
      else
      {
        ((ViewGroup)v.getParent()).findViewById(R.id.sub_panel_1).setVisibility(View.GONE);
      }
    }
  }

  /**
   * Toggles an alarm switch and writes the new state straight to the agent as its status.
   */
  private class AlarmClickListener implements  View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      v.setSelected(!v.isSelected());
      notificationsEditAgent.setNotificationsStatus((String)v.getTag(R.id.notifications_id), v.isSelected());
    }
  }

  /**
   * Binds the item list to reused row views. Listeners are created once and shared by all rows;
   * they find the row's data through view tags rather than fields, so one instance per kind serves
   * every position.
   */
  private class NotificationsAdapter extends BaseAdapter
  {
    /**
     * tankOption1 is used for the ids "Fresh 1", "Fresh 2" and "Generator Fuel", and tankOption2
     * for every other tank. Both begin with TANK_OPTION_OFF so position 0 means off.
     */
    private TankOption[] tankOption1 = {TankOption.TANK_OPTION_OFF, TankOption.TANK_OPTION_EMPTY, TankOption.TANK_OPTION_ALMOST_EMPTY};
    private TankOption[] tankOption2 = {TankOption.TANK_OPTION_OFF, TankOption.TANK_OPTION_ALMOST_FULL, TankOption.TANK_OPTION_FULL};
    private List<EquipItem> entityList;//Equip Item
    private Context context;
    private AlarmClickListener alarmClickListener;
    private BatteryClickListener batteryClickListener;
    private TankClickListener tankClickListener, tankClickListener2;
    private HvacClickListener hvacClickListener;
    private HvacClickListener2 hvacClickListener2;
    private AdjustmentsTouchListener voltageListener;
    private AdjustmentsTouchListener temperatureListener;
    private List<EquipItem> hvacList;
    private String voltage_pattern;

    public NotificationsAdapter(Context context, List<EquipItem> list)
    {
      this.entityList = list;

      alarmClickListener = new AlarmClickListener();
      batteryClickListener = new BatteryClickListener();

      tankClickListener = new TankClickListener(tankOption1);
      tankClickListener2 = new TankClickListener(tankOption2);

      hvacClickListener = new HvacClickListener(context);
      hvacClickListener2 = new HvacClickListener2(context);

      this.context = context;
      // Voltage steps by 0.1 between 10.8 and 14.4. Temperature steps by 1 between 30 and 90, and
      // the same listener serves both HVAC panels.
      voltageListener = new AdjustmentsTouchListener(getApplicationContext(), 0.1f, 10.8f, 14.4f);
      temperatureListener = new AdjustmentsTouchListener(getApplicationContext(), 1, 30f, 90f);

      // Same source as HvacClickListener's unit list; a stored option N shows hvacList.get(N - 1),
      // so both lists must keep the same order.
      hvacList = EquipManager.getInstance().getItemsFromViewID(HVAC_VIEW);
      // Format string that getView fills with the battery threshold value.
      voltage_pattern = context.getString(R.string.house_dc);
    }

    @Override
    public int getCount()
    {
      return entityList.size();
    }

    @Override
    public Object getItem(int i)
    {
      return entityList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
      // Every row reports id 0.
      return 0;
    }

    /**
     * A recycled row keeps its holder and any panels added to it earlier. Panels are built at most
     * once per row view, and disappearAll hides every part before the branch for this item type
     * shows what it needs.
     */
    @Override
    public View getView(int i, View view, ViewGroup vgAll)
    {
      ItemHolder holder;
      View convertViewContent;

      if(view != null)
      {
        holder = (ItemHolder)view.getTag();
        convertViewContent = view;
      }
      else
      {
        ViewGroup v = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.notifications_item, vgAll, false);
        convertViewContent = v;
        holder = new ItemHolder(convertViewContent);
        convertViewContent.setTag(holder);
      }
      EquipItem entity = entityList.get(i);

      final String entityId = entity.getID();
      // Rows are reused across item types, so hiding everything first stops parts of a previous
      // type from showing; an HVAC row reused for an alarm keeps its panel_2, but hidden.
      holder.disappearAll();
      final int type = entity.getType();
      if(type == NotificationsActivity.TYPE_HEADER)
      {
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(entity.getName());
        ((RelativeLayout.LayoutParams)holder.title.getLayoutParams()).leftMargin = 0;
        // Every header except the one at position 0 gets a separator.
        if(i != 0)  holder.separator.setVisibility(View.VISIBLE);

      }
      else
      {
        holder.title2.setVisibility(View.VISIBLE);
        holder.title2.setText(entity.getName());
        holder.button2.setVisibility(View.VISIBLE);

        // battery item
        if(Equip.DEVICE_TYPE_VOLTAGE == type && null == convertViewContent.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1))
        {
          complementBatteryArea((ViewGroup) convertViewContent.findViewById(R.id.panel_1));
          holder.catchViewPart1(convertViewContent);
        }
        // hvac item
        if(Equip.DEVICE_TYPE_HVAC == type )
        {
          // In an HVAC row, title_1 and button_1 become the area label and unit selector, title_2
          // and button_2 the high switch, and panel_2, added below, the low switch and its values.
          holder.title.setVisibility(View.VISIBLE);
          holder.title.setText(context.getString(R.string.area));
          ((RelativeLayout.LayoutParams)holder.title.getLayoutParams()).leftMargin = (int)context.getResources().getDimension(R.dimen.margin_left_2);
          holder.button.setVisibility(View.VISIBLE);
          if(null == convertViewContent.findViewById(R.id.panel_1).findViewById(R.id.sub_panel_1))
          {
            complementBatteryArea((ViewGroup) convertViewContent.findViewById(R.id.panel_1));
            holder.catchViewPart1(convertViewContent);
          }
          holder.title2.setVisibility(View.VISIBLE);
          holder.title2.setText(context.getString(R.string.high));
          holder.button2.setVisibility(View.VISIBLE);

          // panel_2 exists only in rows that have been HVAC rows before; it is created once and
          // then cached with catchViewPart2.
          if(null == convertViewContent.findViewById(R.id.panel_2))
          {
            complementHvacArea((ViewGroup)convertViewContent);
            holder.catchViewPart2(convertViewContent);
          }
          holder.title3.setVisibility(View.VISIBLE);
          holder.button3.setVisibility(View.VISIBLE);
        }
      }
      // button2 is reset and tagged with the entity id for every row before the type branches, so
      // a reused button never keeps a previous icon or id.
      holder.button2.setIconName("");
      holder.button2.setBackground(null);
      holder.button2.setTag(R.id.notifications_id, entityId);
      // alarm item
      if(Equip.DEVICE_TYPE_ALARM == type)
      {
        holder.button2.setSelected(notificationsEditAgent.getNotificationStatusById(entityId));
        holder.button2.setBackgroundResource(R.drawable.notifications_select);
        holder.button2.setOnClickListener(alarmClickListener);
        // Alarm rows show the entity id as their title, replacing the name set above.
        holder.title2.setText(entityId);
      }
      else if(Equip.DEVICE_TYPE_VOLTAGE == type)
      {
        holder.button2.setBackgroundResource(R.drawable.notifications_select);
        holder.button2.setOnClickListener(batteryClickListener);
        boolean status = notificationsEditAgent.getNotificationStatusById(entityId);
        float value = notificationsEditAgent.getNotificationValueById(entityId);
        holder.button2.setSelected(status);
        if(status) holder.subPanel.setVisibility(View.VISIBLE);
        else holder.subPanel.setVisibility(View.GONE);

        holder.label.setText(String.format(
                               Locale.ENGLISH,
                               voltage_pattern,
                               Float.valueOf(value)));
        // AdjustmentsTouchListener reads these three tags: the id to write, the format resource
        // for the text and the current value.
        holder.label.setTag(R.id.notifications_id, entityId);
        holder.label.setTag(R.id.notifications_text_format, R.string.house_dc);
        holder.label.setTag(R.id.notifications_info_float, value);

        holder.up.setOnTouchListener(voltageListener);
        holder.down.setOnTouchListener(voltageListener);
      }
      // tank item
      else if(Equip.DEVICE_TYPE_TANK == type)
      {
        holder.button2.setSelected(notificationsEditAgent.getNotificationStatusById(entityId));
        holder.button2.setBackgroundResource(R.drawable.option_button);
        int option = notificationsEditAgent.getNotificationOptionById(entityId);
        // These fixed ids get the first tank option set; all others get the second.
        if("Fresh 1".equals(entityId) || "Fresh 2".equals(entityId) || "Generator Fuel".equals(entityId))
        {
          holder.button2.setOnClickListener(tankClickListener);
        }
        else
        {
          holder.button2.setOnClickListener(tankClickListener2);
        }
        // The stored level code is turned back into its TankOption, whose optionListIdx becomes
        // the starting position for TankClickListener. That index must match the option's place in
        // the array this row uses.
        TankOption tankOption = TankOption.findOptionByCode(option);
        holder.button2.setTag(R.id.notifications_option, tankOption.optionListIdx);
        holder.button2.setBackgroundResource(tankOptionIcons[tankOption.msgIdx]);
      }
      else if(Equip.DEVICE_TYPE_HVAC == type)
      {
        Log.i("debug","equipItemId : " + entityId);
        holder.button.setTag(R.id.notifications_id, entityId);
        int option = notificationsEditAgent.getNotificationOptionById(entityId);
        float tempHigh = notificationsEditAgent.getNotificationValueById(entityId);
        float tempLow  = notificationsEditAgent.getNotificationExtendValueById(entityId);
        boolean switchHigh = notificationsEditAgent.getNotificationStatusById(entityId);
        boolean switchLow = notificationsEditAgent.getNotificationExtendStatusById(entityId);

        Log.i("debug","hvac status1: " + switchHigh);
        // The option is 0 for none or N for hvacList.get(N - 1), the scheme HvacClickListener
        // writes.
        holder.button.setTag(R.id.notifications_option, option);
        holder.button.setBackgroundResource(R.drawable.rounded_rect_2);
        holder.button.setOnClickListener(hvacClickListener);

        holder.button2.setBackgroundResource(R.drawable.notifications_select);
        // These unkeyed tags are how HvacClickListener2 tells the high switch from the low one.
        holder.button2.setTag(R.id.hvac_high);
        holder.button2.setOnClickListener(hvacClickListener2);

        holder.button3.setBackgroundResource(R.drawable.notifications_select);
        holder.button3.setTag(R.id.hvac_low);
        holder.button3.setOnClickListener(hvacClickListener2);

        ViewGroup groupTitle = ((ViewGroup)holder.button.getParent());
        // The count starts at 0 and gains one for each enabled switch. For example, high on and
        // low off gives 1, so the area text is drawn white.
        int selectedHvacOptions = 0;
        groupTitle.setTag(R.id.notifications_hvac_selection, selectedHvacOptions);

        if(switchHigh)
        {
          selectedHvacOptions++;
          groupTitle.setTag(R.id.notifications_hvac_selection, selectedHvacOptions);
          holder.button2.setSelected(true);
        }
        else
        {
          holder.button2.setSelected(false);
        }

        if(switchLow)
        {
          selectedHvacOptions++;
          groupTitle.setTag(R.id.notifications_hvac_selection, selectedHvacOptions);
          holder.button3.setSelected(true);
        }
        else
        {
          holder.button3.setSelected(false);
        }

        if(option > 0)
        {
          holder.button.setSelected(true);
          holder.button.setText(hvacList.get(option - 1).getIOAddress() + "");
        }
        else
        {
          holder.button.setSelected(false);
          holder.button.setText("");
        }

        // Value panels are shown only for enabled switches, and both are hidden when neither is
        // on.
        if(selectedHvacOptions > 0)
        {
          if(switchHigh)
          {
            holder.button2.setSelected(true);
            holder.subPanel.setVisibility(View.VISIBLE);
          }
          if(switchLow)
          {
            holder.button3.setSelected(true);
            holder.subPanel2.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          holder.button2.setSelected(false);
          holder.button3.setSelected(false);
          holder.subPanel.setVisibility(View.GONE);
          holder.subPanel2.setVisibility(View.GONE);
        }
        // label belongs to sub_panel_1 and shows the high value, and label2 belongs to sub_panel_2
        // and shows the low value; on release, the listener uses that parent to pick the field.
        holder.label.setText(String.format(
                               Locale.ENGLISH,
                               getString(R.string.degree_f),
                               Float.valueOf(tempHigh)));
        holder.label.setTag(R.id.notifications_id, entityId);
        holder.label.setTag(R.id.notifications_text_format, R.string.degree_f);
        holder.label.setTag(R.id.notifications_info_float, tempHigh);

        holder.label2.setText(String.format(
                                Locale.ENGLISH,
                                getString(R.string.degree_f),
                                Float.valueOf(tempLow)));
        holder.label2.setTag(R.id.notifications_id, entityId);
        holder.label2.setTag(R.id.notifications_text_format, R.string.degree_f);
        holder.label2.setTag(R.id.notifications_info_float, tempLow);
        int primary = getResources().getColor(R.color.colorAlphaGray);
        if(((Integer)groupTitle.getTag(R.id.notifications_hvac_selection)).intValue() > 0)
        {
          primary = getResources().getColor(android.R.color.white);
        }
        holder.button.setTextColor(primary);

        holder.up.setOnTouchListener(temperatureListener);
        holder.down.setOnTouchListener(temperatureListener);
        holder.up2.setOnTouchListener(temperatureListener);
        holder.down2.setOnTouchListener(temperatureListener);
      }
      return convertViewContent;
    }

    /**
     * Linear search for the "hvac_item" entry. When none exists the loop runs out and the list
     * size is returned.
     */
    public int getHvacPosition()
    {
      int target = 0;
      for( target = 0; target < entityList.size(); target++)
      {
        if("hvac_item".equals(entityList.get(target).getID())) break;
      }
      return  target;
    }
    @Override
    public void notifyDataSetChanged()
    {
      // Besides asking the list to rebind its rows, the agent is notified too.
      super.notifyDataSetChanged();
      notificationsEditAgent.notifyDataSetChanged();
    }

    /**
     * Builds sub_panel_1 (label, down, up) inside the given panel_1. The ids label, up and down
     * repeat in sub_panel_2, so catchViewPart1 and the listeners always search from the sub panel.
     */
    private void complementBatteryArea( final ViewGroup layout_battery)
    {
      // The panel starts hidden. Its label sits one button width plus a margin from the right
      // edge, down goes under the label, and up goes right of down.
      ViewGroup layout_battery_panel = new RelativeLayout(context);
      layout_battery_panel.setId(R.id.sub_panel_1);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.ALIGN_TOP, R.id.button_2);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      layout_battery_panel.setLayoutParams(params);
      layout_battery_panel.setVisibility(View.GONE);

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4) + (int)context.getResources().getDimension(R.dimen.square_button_width_3);
      TextView label = produceTextView(context, params, R.id.label);
      // This text is replaced when getView binds the row.
      label.setText("PANEL_1");

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      // These rules refer to down, which is added after up. RelativeLayout resolves rules by
      // sibling id at layout time, so the order they are added in doesn't matter.
      params.addRule(RelativeLayout.RIGHT_OF, R.id.down);
      params.addRule(RelativeLayout.ALIGN_TOP, R.id.down);
      SquareButton up = produceSquareButton(context, params, R.id.up, 0);
      up.setBackgroundResource(R.drawable.button_plus);


      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.BELOW, R.id.label);
      params.addRule(RelativeLayout.ALIGN_START, R.id.label);
      SquareButton down = produceSquareButton(context, params, R.id.down, 0);
      down.setBackgroundResource(R.drawable.button_minus);

      /**add to Layout*/
      layout_battery.addView(layout_battery_panel);
      layout_battery_panel.addView(label);
      layout_battery_panel.addView(down);
      layout_battery_panel.addView(up);
    }
    /**
     * Builds panel_2 below panel_1 in the row: the "low" title, the low switch button_3 and a
     * hidden sub_panel_2 with its own label, down and up. layout_panel_1 is the view given the id
     * panel_2.
     */
    private void complementHvacArea( ViewGroup layout_item)
    {
      ViewGroup layout_panel_1 = new RelativeLayout(context);
      layout_panel_1.setId(R.id.panel_2);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.BELOW, R.id.panel_1);
      layout_panel_1.setLayoutParams(params);

      params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)context.getResources().getDimension(R.dimen.textview_height_3));
      params.leftMargin = (int)context.getResources().getDimension(R.dimen.margin_left_2);
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.BELOW, R.id.sub_panel_1);
      TextView textview = produceTextView(context, params, R.id.title_3);
      textview.setText(context.getString(R.string.low));

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.BELOW, R.id.sub_panel_1);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      SquareButton button = produceSquareButton(context, params, R.id.button_3, 0);

      ViewGroup layout_panel_2 = new RelativeLayout(context);
      layout_panel_2.setId(R.id.sub_panel_2);
      params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.ALIGN_TOP, R.id.button_3);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      layout_panel_2.setLayoutParams(params);
      layout_panel_2.setVisibility(View.GONE);

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4) + (int)context.getResources().getDimension(R.dimen.square_button_width_3);
      TextView label = produceTextView(context, params, R.id.label);
      label.setText("PANEL_2");

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.RIGHT_OF, R.id.down);
      params.addRule(RelativeLayout.ALIGN_TOP, R.id.down);
      SquareButton up = produceSquareButton(context, params, R.id.up, 0);
      up.setBackgroundResource(R.drawable.button_plus);

      params = new RelativeLayout.LayoutParams( (int)context.getResources().getDimension(R.dimen.square_button_width_3), (int)context.getResources().getDimension(R.dimen.square_button_height_3));
      params.bottomMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.rightMargin = (int)context.getResources().getDimension(R.dimen.margin_bottom_4);
      params.addRule(RelativeLayout.BELOW, R.id.label);
      params.addRule(RelativeLayout.ALIGN_START, R.id.label);
      SquareButton down = produceSquareButton(context, params, R.id.down, 0);
      down.setBackgroundResource(R.drawable.button_minus);

      layout_item.addView(layout_panel_1);
      layout_panel_1.addView(textview);
      layout_panel_1.addView(button);
      layout_panel_1.addView(layout_panel_2);
      layout_panel_2.addView(label);
      layout_panel_2.addView(down);
      layout_panel_2.addView(up);
    }
    private TextView produceTextView(Context context, RelativeLayout.LayoutParams params, int id)
    {
      TextView textview = new TextView(context);
      textview.setId(id);
      // The size is given in pixels from a pixel dimension, so the resource value is used without
      // a second scaling.
      textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size));
      textview.setTextColor(Color.WHITE);
      textview.setGravity(Gravity.CENTER);
      textview.setLayoutParams(params);
      return textview;
    }
    /**
     * The button is built with the adapter's context field, not the parameter. The left value sets
     * the switch type, and every caller here passes 0.
     */
    private SquareButton produceSquareButton(Context context, RelativeLayout.LayoutParams params, int id, int left)
    {
      SquareButton sButton = new SquareButton(this.context);
      sButton.setId(id);
      sButton.setBackground(this.context.getResources().getDrawable(R.drawable.rounded_rect_2));
      sButton.setSwitchType(left);
      sButton.setLayoutParams(params);
      return sButton;
    }

    /**
     * Caches a row's views. The panel parts stay null until complementBatteryArea or
     * complementHvacArea add them and catchViewPart1 or catchViewPart2 runs.
     */
    private class ItemHolder
    {
      public View separator;
      public TextView title2;
      public SquareButton button2;
      public TextView title;
      public Button button;
      public TextView title3;
      public SquareButton button3;

      public ViewGroup panel;
      public ViewGroup subPanel;
      public TextView label;
      public SquareButton down;
      public SquareButton up;

      public ViewGroup panel2;
      public ViewGroup subPanel2;
      public TextView label2;
      public SquareButton down2;
      public SquareButton up2;

      /**
       * Only the views from the notifications_item layout are found here; the panel views are
       * added later.
       */
      public ItemHolder(View rowView)
      {
        Log.i("debug","ItemHolder");
        ViewGroup row = (ViewGroup)rowView;
        separator = row.findViewById(R.id.separator);
        title = (TextView)row.findViewById( R.id.title_1);
        button = (Button)row.findViewById(R.id.button_1);
        panel = (ViewGroup)row.findViewById(R.id.panel_1);
        title2 = (TextView)row.findViewById( R.id.title_2);
        button2 = (SquareButton)row.findViewById( R.id.button_2);
      }
      public void catchViewPart1(View v)
      {
        // Searching from sub_panel_1 keeps the lookup away from the same ids in sub_panel_2.
        subPanel = (ViewGroup)v.findViewById(R.id.sub_panel_1);
        label = (TextView)subPanel.findViewById( R.id.label);
        down = (SquareButton)subPanel.findViewById( R.id.down);
        up = (SquareButton)subPanel.findViewById( R.id.up);
      }
      public void catchViewPart2(View v)
      {
        panel2 = (ViewGroup)v.findViewById(R.id.panel_2);
        title3 = (TextView)panel2.findViewById( R.id.title_3);
        button3 = (SquareButton)panel2.findViewById(R.id.button_3);
        subPanel2 = (ViewGroup)panel2.findViewById(R.id.sub_panel_2);
        label2 = (TextView)subPanel2.findViewById( R.id.label);
        down2 = (SquareButton)subPanel2.findViewById( R.id.down);
        up2 = (SquareButton)subPanel2.findViewById( R.id.up);
      }

      /**
       * The null checks cover panel views that exist only after the row has been built for a
       * battery or HVAC item.
       */
      public void disappearAll()
      {
        separator.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        title2.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        if(null != subPanel)  subPanel.setVisibility(View.GONE);
        if(null != title3)    title3.setVisibility(View.GONE);
        if(null != button3)   button3.setVisibility(View.GONE);
        if(null != subPanel2)  subPanel2.setVisibility(View.GONE);
      }
    }
  }

}
