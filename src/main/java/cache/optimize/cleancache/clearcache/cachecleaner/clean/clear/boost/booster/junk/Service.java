/*
 * Drives the system Settings app, as an accessibility service, through an app's storage screen to
 * clear that app's cache. It finds on-screen nodes whose text matches known labels and clicks
 * them. Static step flags, reset by enable() and disable(), form a step machine that all incoming
 * events share. Each Settings event flattens the window's node tree into `nodes`, runs the step
 * helpers against it, then recycles the nodes. On Android O and above the run clicks the storage
 * entry, then the clear-cache button, and ends with an "end"+taskID broadcast; below O it clicks
 * internal storage, cached data and the confirm dialog, then reopens MainActivity.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Service extends AccessibilityService {
    /**
     * Flat list of every node in the current event's tree, filled by collectNodes and recycled by
     * cleanNodes; every matching helper scans this list rather than walking the tree itself.
     */
    List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();

    static int modeDefault=1;
    static int modeSecond=2;
    static int modeThird=3;
    static int mode;
    /**
     * Cleared by disable so that later events are ignored until enable starts a new run.
     */
    static transient boolean active = true;
    /**
     * Suffix of the end broadcast's action, so a task id of 7 gives the action "end7".
     */
    static long taskID;
    /**
     * Sent as the "pack" extra of the end broadcast, but only when non-empty.
     */
    static String packageName;
    /**
     * Start of the 20-second window that isActive measures; set by enable.
     */
    static long startTime ;
    /**
     * Pre-O step flag: the cached-data entry was clicked, which allows the dialog confirm and
     * stops list scrolling.
     */
    static transient boolean cacheClicked = false;
    /**
     * Set by clickNode when the dialog is confirmed; the pre-O path treats the next Settings event
     * after it as completion.
     */
    static transient boolean clickDone = false;
    static transient boolean internalClicked = false;
    static transient boolean returned = false;
    static transient boolean dialogHandled = false;
    /**
     * O+ step flag: the clear-cache button was clicked, so each later event checks whether that
     * button has become disabled.
     */
    static boolean clearCacheClicked = false;
    /**
     * O+ step flag: the storage entry was clicked, so the clear-cache button is searched next.
     */
    static boolean storageClicked = false;
    static int strategy;
    public static long getTaskID() {
        return taskID;
    }

    public static void setTaskID(long taskID) {
        Service.taskID = taskID;
    }

    String logTag="aaa";

    /**
     * Starts a run by resetting every step flag, restarting the 20 s window and picking a random
     * strategy from 0 to 2.
     */
    public static void enable() {
        strategy = new Random().nextInt(3);
        active = true;
        cacheClicked = false;
        clickDone = false;
        internalClicked = false;
        returned = false;
        dialogHandled = false;
        clearCacheClicked = false;
        storageClicked = false;
        startTime = System.currentTimeMillis();
        mode = modeDefault;
    }

    /**
     * Ends a run; resetting the flags here as well means a stale state never carries into the next
     * enable.
     */
    public static void disable() {
        active = false;
        cacheClicked = false;
        clickDone = false;
        internalClicked = false;
        returned = false;
        dialogHandled = false;
        clearCacheClicked = false;
        storageClicked = false;
        mode = -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("aaa", "service create");
        fillStrings();

    }

    ArrayList<String> internalTexts = new ArrayList<>();
    ArrayList<String> cacheTexts = new ArrayList<>();
    ArrayList<String> okTexts = new ArrayList<>();

    ArrayList<String> oreoStorageTexts = new ArrayList<>();
    ArrayList<String> oreoClearTexts = new ArrayList<>();

    /**
     * Builds one label list per step. Each list takes the label read from system or Settings
     * resources first (internal and cache fall back to this app's strings), then the asset lines
     * not already present. The O+ lists add the Settings string only when it is non-empty. Runs
     * once in onCreate, so the labels reflect the locale in force when the service was created.
     */
    private void fillStrings() {
        okTexts.clear();
        cacheTexts.clear();
        internalTexts.clear();
        oreoStorageTexts.clear();
        oreoClearTexts.clear();
        String internal = Util.getTextFromSystem(this, "storage_internal", R.string.storage_internal);
        internalTexts.add(internal);
        addStrings(internalTexts, "internal.txt");
        String cache = Util.getTextFromSettings(this, "storage_detail_cached", R.string.storage_detail_cached);
        cacheTexts.add(cache);
        addStrings(cacheTexts, "cache.txt");
        okTexts.add(getText(android.R.string.ok).toString());
        okTexts.add(getText(android.R.string.yes).toString());
        String oreoStorageStr = Util.getStringFromSettingsPack(this, "storage_settings");
        if (!TextUtils.isEmpty(oreoStorageStr)) {
            oreoStorageTexts.add(oreoStorageStr);
        }
        addStrings(oreoStorageTexts, "oreo_storage.txt");
        String oreoClearStr = Util.getStringFromSettingsPack(this, "clear_cache_btn_text");
        if (!TextUtils.isEmpty(oreoClearStr)) {
            oreoClearTexts.add(oreoClearStr);
        }
        addStrings(oreoClearTexts, "oreo_clearcache.txt");
    }

    /**
     * Appends each asset line not already in the list, so an asset that repeats the system label
     * adds it only once; an IOException such as a missing asset is printed and the list keeps what
     * it already had.
     */
    private void addStrings(List<String> textList, String filename) {
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(filename)));

            // read the asset line by line, adding lines not yet in the list
            while ((line = reader.readLine()) != null) {
                if (!textList.contains(line)) {
                    textList.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    boolean isActive() {
        // With enable at time t, an event at t+19999 ms is handled and one at t+20000 ms is
        // ignored.
        boolean timeCondition= System.currentTimeMillis()-startTime < 20000;
        return timeCondition && active;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Settings screens differ between versions, so the whole click sequence is chosen by OS
        // level.
        if (Util.isAndroidOorAbove()){
            process_Oreo(event);
        } else{
            process_lowerThanOero(event);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void process_Oreo(AccessibilityEvent event) {
        try {
            if (!isActive()) return;

            Log.d("aaa", "************onAccessibilityEvent**********" + event);

            if (event == null) {
                return;
            }
            if (event.getPackageName() == null) {
                return;
            }
            if (!"com.android.settings".equals(event.getPackageName())) {
                return;
            }

            // The list is cleared and refilled under its own lock so that a scan never sees a
            // half-built tree.
            synchronized (nodes) {
                nodes.clear();
                collectNodes(event.getSource());
            }

            // Once clear has been clicked, a disabled clear-cache button marks an empty cache. The
            // run then disables itself, recycles the nodes and the event, waits 300 ms, and
            // broadcasts the end.
            if(clearCacheClicked&&checkClearDisabled()){
                Log.d(logTag,"processend : ");
                disable();
                try {
                    cleanNodes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    event.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Thread.sleep (300);
                sendEndBroadcast();
                return;
            }

            if (storageClicked&&!clearCacheClicked) {
                oreo_clickAppClearCacheIfFound();
            }

            // The storage entry is sought only on events from the app-details screen class, so
            // storage labels elsewhere in Settings are not clicked.
            if(!storageClicked&&"com.android.settings.applications.InstalledAppDetailsTop".equals(event.getClassName())){
                oreo_clickAppInternalIfFound();
            }

            // Recycles the nodes but does not empty the list; the next event clears it before
            // collecting again.
            cleanNodes();
            try {
                event.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendEndBroadcast() {
        Log.d (logTag, "oreo_precessEndOne: ");
        Intent intent = new Intent ();
        intent.setAction ("end" + taskID);
        if (!TextUtils.isEmpty (packageName)) {
            intent.putExtra ("pack", packageName);
        }
        sendBroadcast (intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void process_lowerThanOero(AccessibilityEvent event) {
        try {
            if (!isActive()) return;

            if (event == null) {
                return;
            }
            if (event.getPackageName() == null) {
                return;
            }
            if (!"com.android.settings".equals(event.getPackageName())) {
                return;
            }


            // The first Settings event after the dialog confirm ends the run and brings
            // MainActivity forward with "cleaned" set to true.
            if (clickDone && !returned) {
                disable();
                Log.d("aaa", "************return**********");
                startActivity(new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("cleaned", true));
                return;
            }
            synchronized (nodes) {
                nodes.clear();
                collectNodes(event.getSource());
            }

            // The OK button is sought only after cached data was clicked, and only on events whose
            // class name contains "dialog", so other OK buttons are left alone.
            if (event.getClassName() != null
                    && cacheClicked
                    && !clickDone
                    && event.getClassName().toString().toLowerCase().contains("dialog")) {
                clickOkIfFound();
            }
            // The steps are tried in order: cached data, then internal storage, then a scroll
            // forward while cached data has not yet been found, so later events can expose more
            // entries.
            if (!cacheClicked) {
                clickCacheIfFound();
            }
            if (!internalClicked) {
                clickInternalIfFound();
            }
            if (!cacheClicked) {
                scrollList();
            }
            cleanNodes();
            try {
                event.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {

        }
    }

    private void cleanNodes() {
        for (AccessibilityNodeInfo node:nodes) {
            try {
                node.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Label text views are often not clickable while their row is, so this climbs parents until it
     * reaches a clickable node; if it reaches a null parent first, nothing is clicked.
     */
    void clickNodeOrParent(AccessibilityNodeInfo node) {
        Log.d("aaa", "clickViewOrParent");
        if (node == null) {
            return;
        }
        if(node.isClickable()) {
            boolean clicked=node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            Log.d(logTag,"clickViewOrParent:clicksucc= "+clicked);
        } else {
            clickNodeOrParent(node.getParent());
        }
    }

    /**
     * clickOkIfFound is its only caller, so setting clickDone here marks the dialog as confirmed
     * for the pre-O completion check.
     */
    void clickNode(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        Log.d("aaa", "click=" + node.getText());
        Thread.dumpStack();
        clickDone =true;
        clickNodeOrParent(node);
    }

    /**
     * Per node, it compares the text exactly with the system yes and ok strings, then compares it
     * with okTexts ignoring case, and clicks the first match and returns. If no text matches, it
     * searches each collected node's subtree for the android:id/button1 view and clicks the first
     * one found.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void clickOkIfFound() {
        for (AccessibilityNodeInfo node : nodes) {
            if (node == null) {
                continue;
            }
            String text = null;
            if (node.getText() != null) {
                text = node.getText().toString();
            }
            if (text == null) {
                continue;
            }
            try {
                if (text.equals(getText(android.R.string.yes).toString())
                        || text.equals(getText(android.R.string.ok).toString())) {
                    clickNode(node);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //if did not find text, search in text list
            for (int i = 0; i < okTexts.size(); i++) {
                String okText = okTexts.get(i);
                if(TextUtils.isEmpty(okText)||TextUtils.isEmpty(node.getText())){
                    continue;
                }
                if (okText.equalsIgnoreCase(node.getText().toString())) {
                    clickNode(node);
                    return;
                }
            }
        }

        for (AccessibilityNodeInfo node : nodes) {
            List<AccessibilityNodeInfo> list = node.findAccessibilityNodeInfosByViewId("android:id/button1");
            if (list != null && list.size() > 0) {
                if (list.get(0) != null) {
                    clickNode(list.get(0));
                }
            }
        }
    }

    private void filterStorageInPermissions(AccessibilityNodeInfo storageNode){
        if(storageNode.getParent()!=null&&storageNode.getParent().getChildCount()>=2){
            for (int i = 0; i < storageNode.getParent().getChildCount(); i++) {
                AccessibilityNodeInfo child=storageNode.getParent().getChild(i);
                child.getText();
            }
        }
    }

    /**
     * With two or more matches it compares only the first two and clicks the lower one, the one
     * with the larger top; tops of 300 and 900 pick the second. If both tops are 0 (no bounds
     * yet), it picks the second. A single match is clicked directly. storageClicked is set before
     * the click, and the 300 ms pause follows it.
     */
    void clickStorageNode(List<AccessibilityNodeInfo> storageNodes) {
        if (storageNodes == null) {
            return;
        }
        Log.d(logTag,"found storage size: "+ storageNodes.size());
        AccessibilityNodeInfo storage = null;
        if (storageNodes.size() >= 2) {
            AccessibilityNodeInfo node1 =  storageNodes.get(0);
            AccessibilityNodeInfo node2=storageNodes.get(1);

            Rect rect1 = new Rect();
            storageNodes.get(0).getBoundsInScreen(rect1);

            Rect rect2 = new Rect();
            storageNodes.get(1).getBoundsInScreen(rect2);

            //by default choose the bottom one
            if(rect1.top==0&&rect2.top==0){
                Log.d(logTag,"no height choose node2");
                storage=storageNodes.get(1);
            }else{
                Log.d (logTag,"select bottom one");
                storage = rect1.top > rect2.top?node1:node2;
            }
        } else if (storageNodes.size() == 1) {
            storage = storageNodes.get(0);
        }
        if (storage != null) {
            storageClicked = true;
            clickNodeOrParent(storage);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clicks the first node whose text matches a clear-cache label, pausing 300 ms before the
     * click; setting clearCacheClicked makes later events run the disabled-button check.
     */
    private void oreo_clickAppClearCacheIfFound(){
        for (AccessibilityNodeInfo node:nodes) {
            if(node==null||node.getText()==null){
                continue;
            }
            for (int i = 0; i < oreoClearTexts.size(); i++) {
                String cacheButtonText = oreoClearTexts.get(i);
                if (TextUtils.isEmpty(cacheButtonText) || TextUtils.isEmpty(node.getText())) {
                    continue;
                }
                if (cacheButtonText.equalsIgnoreCase(node.getText().toString())) {
                    Log.d("aaa", "oreo_click=" + cacheButtonText);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    clearCacheClicked = true;
                    clickNodeOrParent(node);
                    return;
                }
            }
        }

    }

    /**
     * Gathers every match rather than the first, since the storage label can occur more than once;
     * clickStorageNode picks between them.
     */
    private void oreo_clickAppInternalIfFound(){
        List<AccessibilityNodeInfo> matchedNodes=new ArrayList<>();
        for (AccessibilityNodeInfo node : nodes) {
            if(node==null||node.getText()==null){
                continue;
            }
            for (int i = 0; i < oreoStorageTexts.size(); i++) {
                String itemText = oreoStorageTexts.get(i);
                if (TextUtils.isEmpty(itemText)||TextUtils.isEmpty(node.getText())) {
                    continue;
                }
                if (itemText.equalsIgnoreCase(node.getText().toString())) {
                    matchedNodes.add(node);
                }
            }
        }
        if(matchedNodes.size()>0){
            clickStorageNode(matchedNodes);
        }
    }

    /**
     * Does not stop at the first match: every node whose text equals an internal-storage label is
     * clicked, and each click sets internalClicked.
     */
    private void clickInternalIfFound() {
        Log.d("aaa", "clickInternalIfFound");
        for (AccessibilityNodeInfo node : nodes) {
            if(node==null||node.getText()==null){
                continue;
            }
            Log.d("aaa", "clickInternalIfFound"+node.getText().toString());
            for (int i = 0; i < internalTexts.size(); i++) {
                String internalText = internalTexts.get(i);
                if (TextUtils.isEmpty(internalText)||TextUtils.isEmpty(node.getText())) {
                    continue;
                }
                if (internalText.equalsIgnoreCase(node.getText().toString())) {
                    Log.d("aaa", "click=" + internalText);
                    internalClicked = true;
                    clickNodeOrParent(node);
                }
            }
        }
    }

    /**
     * Returns true if any node whose text matches a clear-cache label is disabled; returns false
     * when no node matches or every matching node is enabled.
     */
    private boolean checkClearDisabled(){
        Log.d (logTag, "checkClearDisabled: ");
        for (AccessibilityNodeInfo node : nodes) {
            if(node==null||node.getText()==null){
                continue;
            }
            Log.d (logTag, "checkClearDisabled: " + node.getText ()+node.isEnabled ());
            for (int i = 0; i < oreoClearTexts.size(); i++) {
                String cacheButtonText = oreoClearTexts.get(i);
                if (TextUtils.isEmpty(cacheButtonText)||TextUtils.isEmpty(node.getText())) {
                    continue;
                }
                if (cacheButtonText.equalsIgnoreCase(node.getText().toString())) {
                    Log.d("aaa", "checkClearStatus=" + node.isEnabled());
                    if (!node.isEnabled()) {
                        return true;
                    }
                }
            }
        }
        Log.d (logTag, "checkClearDisabled: false");
        return false;
    }


    /**
     * Clicks only the first matching cached-data node and returns, so one event yields at most one
     * click.
     */
    private void clickCacheIfFound() {
        for (AccessibilityNodeInfo node : nodes) {
            if(node==null||node.getText()==null){
                continue;
            }
            for (int i = 0; i < cacheTexts.size(); i++) {
                String cacheText = cacheTexts.get(i);
                if (TextUtils.isEmpty(cacheText)||TextUtils.isEmpty(node.getText())) {
                    continue;
                }
                if (cacheText.equalsIgnoreCase(node.getText().toString())) {
                    Log.d("aaa", "click=" + cacheText);
                    cacheClicked = true;
                    clickNodeOrParent(node);
                    return;
                }
            }
        }
    }

    /**
     * Scrolls only the first scrollable node in collection order, which is the outermost one since
     * parents come before children.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scrollList() {
        for (AccessibilityNodeInfo node : nodes) {
            if (node.isScrollable()) {
                Log.d("aaa", "***********scroll1");
                node.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void collectNodes(AccessibilityNodeInfo parent) {
        if (parent == null) {
            return;
        }

        if (parent != null ) {
            nodes.add(parent);
            Log.d("aaa", "add view=" + parent.getClassName() + "   t=" + parent.getText()+parent.isEnabled());
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            final AccessibilityNodeInfo child = parent.getChild(i);
            if (child == null) {
                continue;
            }
            collectNodes(child);
        }
    }


    @Override
    public void onInterrupt() {

    }
}
