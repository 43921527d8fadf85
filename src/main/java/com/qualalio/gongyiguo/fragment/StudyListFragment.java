/*
 * Shows a swipe-refreshable list of studies under a header, in a mode chosen by the "levelId"
 * argument: lesson, free, myradio or subject, plus an author list when a user id is given.
 * onCreate first fills the shared studies and shows lists from the local database and then calls
 * onRefresh, which sends one or two server requests for the mode. onResponse saves the returned
 * shows, studies or subject through the DAOs, rebuilds or extends the studies list from the
 * database rather than from the reply, and notifies the adapter. The header shows either a show
 * picked by the customer's show index or the subject's details, with review and membership
 * buttons. Taps on the header, footer, menu and rows start further requests or screens, whose
 * results return to onActivityResult and usually trigger another refresh.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.adapter.StudyListAdapter;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.dao.StudyDao;
import com.qualalio.gongyiguo.dao.SubjectTable;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.model.Subject;
import com.qualalio.gongyiguo.ui.UiAdd;
import com.qualalio.gongyiguo.ui.UiEditShow;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiEditSubject;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiSetSubject;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own refresh, click and row-click listener, so onClick and onItemClick dispatch on
 * view ids and tags rather than on separate listener objects.
 */
public class StudyListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private View rootView;
    private ImageView headerImage;
    private TextView headerTitle;
    private TextView headerDesc;
    private TextView headerButton;
    private TextView headerInfo;
    private TextView headerCheck;
    private TextView headerLevel;
    /**
     * Created once in onCreateView over the studies list; later code changes that same list in
     * place and calls notifyDataSetChanged, so assigning a new list to studies after the view
     * exists would leave the adapter showing the old one.
     */
    private StudyListAdapter adapter;
    /**
     * Kept newest first: onRefresh reads index 0 for the newest uptime and id, while the footer
     * click and task 1151 read the last element as the oldest id.
     */
    private ArrayList studies = null;
    /**
     * Mode from the "levelId" argument; the code compares it with "lesson", "free", "myradio" and
     * "subject", and any other value leads to the author list when userId is above zero.
     */
    private String level;
    private String subjectId;
    /**
     * Guards addLoadMoreFooter so the footer is attached at most once per view; onCreate resets it
     * together with rootView.
     */
    private boolean footerAdded;
    private StudyDao studyDao;
    private ShowDao showDao;
    private SubjectTable subjectDao;
    private Activity activity;
    /**
     * Shows for the header; refreshHeader picks one from this list, and tasks 1147 and 1150
     * replace its contents with the server's list.
     */
    private ArrayList shows;
    private UserFragment configFragment = null;
    /**
     * Parsed from the "userId" argument, 0 when absent; after a login result (3005) it becomes the
     * logged-in customer's id.
     */
    private int userId = 0;
    /**
     * True when the viewer is the author, either of the subject or because userId equals the
     * customer id; passed to the DAO loaders, used to choose listMyStudy over listByStudy3, and
     * one way to get the subject menu.
     */
    private boolean isOwner = false;
    /**
     * Show last drawn in the header; openCurrentShow does nothing while it is null.
     */
    private Show currentShow;
    private ImageView userFace;
    private TextView userName;
    private Button footerButton;
    /**
     * Loaded from SubjectTable in onCreate and replaced by task 1171; bindSubject, the membership
     * and review handlers and the subject menu items read it.
     */
    private Subject subject;
    /**
     * Static, so all instances share the one cache obtained from CacheManager.
     */
    public static final ImageCache imageCache =
        CacheManager.getImageCache();
    /**
     * Saved in onCreateView because addLoadMoreFooter can also run later from onResponse (task
     * 1150) and needs it to inflate the footer.
     */
    private LayoutInflater inflater;
    /**
     * Picks a server show by the customer's stored show index modulo the number of shows; an index
     * of 7 with 3 shows picks shows.get(1). The title appears only with at least two characters,
     * otherwise it is hidden but keeps its space. The chosen show becomes currentShow for header
     * taps.
     */
    private void refreshHeader(){
        int index = Integer.valueOf(customer.getShowIndex("study"));
        if (shows.size() > 0) {
            index = index % shows.size();
            Show show = (Show)shows.get(index);
            imageCache.get(show.getImage(),headerImage);
            if (show.getTitle() != null && show.getTitle().length() >= 2) {
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(show.getTitle());
            } else {
                headerTitle.setVisibility(View.INVISIBLE);
            }
            currentShow = show;
        } else {
            // With no shows, fall back to built-in art. imageIndex is one of 0, 2, 3 or 5 from
            // onCreate. Any index must stay below 6 to fit headerTitles, which is shorter
            // than headerImages.
            headerImage.setImageResource(headerImages[imageIndex]);
            headerTitle.setText(headerTitles[imageIndex]);
        }
    }

    /**
     * The level is stored under the "levelId" key. userId must be numeric or null, as
     * onCreate parses it.
     */
    public static StudyListFragment newInstance(String level,String userId,String subjectId) {
        StudyListFragment f = new StudyListFragment();
        Bundle args = new Bundle();
        args.putString("levelId", level);
        args.putString("subjectId", subjectId);
        args.putString("userId", userId);
        f.setArguments(args);
        return f;
    }

    /**
     * Fills the header from a subject and sets the check and action buttons from two inputs:
     * whether the subject's lesson is 0 and whether the customer's member code is 11. With lesson
     * 0, code 11 gets an enabled check button, others a disabled one, and the action button is
     * gone. Otherwise code 11 gets an enabled check button to undo it and others none; the action
     * button is tagged "2" for the author, "1" when subject.getMember() is "0", else disabled. A
     * null subject leaves the header unchanged.
     */
    private void bindSubject(Subject subject){
        if (subject != null){
            String mainImage = subject.getMainImage();
            if (mainImage != null){
                imageCache.get(mainImage,headerImage);
            }
            headerTitle.setText(subject.getTitle());
            userName.setText(subject.getName());
            imageCache.get(subject.getFace(),userFace);
            headerDesc.setText(subject.getDesc());
            headerDesc.setVisibility(View.VISIBLE);
            headerLevel.setText(subject.getLevelName(getActivity()));
            headerLevel.setVisibility(View.VISIBLE);
            // Listeners are set on each bind, but a disabled view does not report clicks, and
            // onClick acts on headerButton only for tags "1" and "2".
            headerCheck.setOnClickListener(this);
            headerButton.setOnClickListener(this);
            if (Integer.valueOf(subject.getLesson()) == 0){
                if (Integer.valueOf(customer.getMember()) == 11){
                    headerCheck.setVisibility(View.VISIBLE);
                    headerCheck.setText("通过审核");
                    headerCheck.setEnabled(true);
                    headerButton.setVisibility(View.GONE);
                }else{
                    headerCheck.setVisibility(View.VISIBLE);
                    headerCheck.setText("审核中");
                    headerCheck.setEnabled(false);
                    headerButton.setVisibility(View.GONE);
                }
                // In the lesson 0 case the info text is set here; in the other case only the join
                // and member branches set it, so the author branch keeps whatever text was there
                // before.
                headerInfo.setText("要介绍清楚课程内容的大概轮廓，分为多少课时练习，如何收费，是否提供在线指导，课程必须要有主题图片。");
            }else{
                if (Integer.valueOf(customer.getMember()) == 11){
                    headerCheck.setVisibility(View.VISIBLE);
                    headerCheck.setText("取消审核");
                    headerCheck.setEnabled(true);
                }else{
                    headerCheck.setVisibility(View.INVISIBLE);
                }
                // Author and customer id are compared as strings, the same test onCreate uses to
                // decide ownership.
                if (subject.getAuthor().equals(customer.getId())){
                    headerButton.setVisibility(View.VISIBLE);
                    headerButton.setText("设置");
                    headerButton.setTag("2");
                    headerButton.setEnabled(true);
                }else if (subject.getMember().equals("0")) {
                    headerButton.setVisibility(View.VISIBLE);
                    headerInfo.setText("成为本课时会员，可以练习所有课程，并获得导师在线指导，有效时间是一个月时间。");
                    headerButton.setText("成为会员");
                    headerButton.setTag("1");
                    headerButton.setEnabled(true);
                } else {
                    // Visibility and tag are left as they were; the button is disabled, so its
                    // earlier tag is not read by onClick.
                    headerButton.setText("已是会员");
                    headerButton.setEnabled(false);
                    headerInfo.setText("你是本课程会员，有效时间是一个月，抓紧时间练习吧。");
                }

            }
        }
    }
    /**
     * Adds the load-more footer once, and only when at least 30 studies are loaded; with 29 or
     * fewer it does nothing and can be retried after the next 1150 reply. The footer is not
     * selectable, and its button reaches onClick's footer case, which requests older studies.
     */
    public void addLoadMoreFooter() {
        if (!footerAdded && studies.size() >= 30){
            View moreView = inflater.inflate(com.qualalio.qianyan.R.layout.listview_footer_more, null);
            footerButton = (Button) moreView.findViewById(com.qualalio.qianyan.R.id.footer_button);
            footerButton.setOnClickListener(this);
            listView.addFooterView(moreView,null,false);
            footerAdded = true;
        }
    }

    /**
     * Opens the header show's target by its type: "subject" and "study" pass the target as a
     * string, "member" parses it with Integer.valueOf, so member targets must be numeric, and any
     * other type opens MainActivity. Each case carries level "1".
     */
    public void openCurrentShow(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (currentShow != null){
            if (currentShow.getType().equals("subject")){
                bundle.putString("subject", currentShow.getTarget());
                intent = new Intent(getActivity(), UiSubject.class);
            }else if (currentShow.getType().equals("study")){
                bundle.putString("studyId",currentShow.getTarget());
                intent = new Intent(getActivity(), UiStudy.class);
            }else if (currentShow.getType().equals("member")) {
                bundle.putInt("customer",Integer.valueOf(currentShow.getTarget()));
                intent = new Intent(getActivity(), UiUser.class);
            }else {
                intent = new Intent(getActivity(),MainActivity.class);
            }
            bundle.putString("level","1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds the view only when rootView is null, so a later call after the view is destroyed
     * returns the same hierarchy with its header, adapter and listeners; onCreate clears rootView
     * so a new instance builds afresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(com.qualalio.qianyan.R.layout.fragment_studys, null);
            listView = (ListView) rootView.findViewById(com.qualalio.qianyan.R.id.app_story_list_view2);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(com.qualalio.qianyan.R.id.swipe_container);
            View headerView = inflater.inflate(com.qualalio.qianyan.R.layout.listview_subject_header,null);
            // The header is added first and counts as list position 0, which is why onItemClick
            // shifts positions down by one.
            listView.addHeaderView(headerView,null,false);
            // Subject mode gets no load-more footer; other modes get it here only if onCreate
            // already loaded 30 or more studies.
            if (!level.equals("subject")) {
                addLoadMoreFooter();
            }

            headerImage = (ImageView) headerView.findViewById(com.qualalio.qianyan.R.id.header_image);
            headerTitle = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_title);
            headerDesc = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_text);
            headerButton = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_button);
            headerInfo = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_info);
            headerLevel = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_yanzhi);
            headerCheck = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.header_check);
            // The description row stays hidden unless bindSubject fills it.
            headerDesc.setVisibility(View.GONE);
            // Subject mode binds the locally stored subject now; task 1171 rebinds when the server
            // copy arrives.
            if (level.equals("subject")) {
                userFace = (ImageView) headerView.findViewById(com.qualalio.qianyan.R.id.user_face);
                userFace.setOnClickListener(this);
                userName = (TextView) headerView.findViewById(com.qualalio.qianyan.R.id.user_name);
                userName.setOnClickListener(this);
                bindSubject(subject);
            }else{
                // Other modes make the header image and title open the current show and hide the
                // author row, which only subject mode fills.
                headerImage.setOnClickListener(this);
                headerTitle.setOnClickListener(this);
                refreshHeader();
                headerView.findViewById(com.qualalio.qianyan.R.id.header_user).setVisibility(View.GONE);
            }
            listView.setOnItemClickListener(this);
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setOnRefreshListener(this);
            // The adapter takes the studies reference assigned in onCreate, so onCreate must
            // finish any reassignment of studies before this runs.
            adapter = new StudyListAdapter(getActivity(),level, studies);
            listView.setAdapter(adapter);
        }
        // Detach the cached root view from its previous parent before reuse
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits of the request code are compared, so 3001, 3005 and 3009 still
        // match if higher bits were set on the code.
        switch (requestCode & 0xFFFF) {
            // 3001 returns from the add, edit, settings and show screens; the list is refreshed
            // whatever the result code.
            case 3001:
                onRefresh();
                break;
            case 3005:
                    // After login the new customer's id becomes userId, the list is rebuilt in
                    // place from the database for that author, then refreshed from the server.
                    userId = Integer.valueOf(Customer.getInstance().getId());
                    studies.clear();
                    studies.addAll(studyDao.loadStudiesByAuthor(String.valueOf(userId),isOwner));
                    adapter.notifyDataSetChanged();
                    onRefresh();
                break;
            case 3009:
                // 3009 returns from a study opened in the list; a cancelled result skips the
                // refresh.
                if (resultCode != Activity.RESULT_CANCELED){
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Handles server replies by task id. Most study tasks follow the same steps: on code "10000",
     * save each returned Study through studyDao, rebuild or extend the studies list from the
     * database, then notify the adapter. An exception inside a task is printed, and the list keeps
     * whatever changes were made before it.
     */
    @Override
    public void onResponse(int taskId, ResponseParser parser) {
        super.onResponse(taskId, parser);
        // Stops the refresh spinner for any reply, including failures and tasks unrelated to
        // refreshing.
        swipeRefresh.setRefreshing(false);
        Study study;
        switch (taskId) {
            // Author-list reply: on success it replaces the stored and in-memory shows for the
            // current language and redraws the header, then clears studies and runs on into the
            // study steps below.
            case 1147:
                if (!parser.getCode().equals("10000")) {
                    return;
                }
                try {
                        ArrayList models = parser.getModelList("Show");
                    // Shows of this language are deleted before saving, so shows the server no
                    // longer returns are dropped from the table.
                    showDao.deleteShowsByLang(String.valueOf(language));
                    for (Object obj : models){
                        Show show = (Show)obj;
                        showDao.saveShow(show);
                    }
                    shows.clear();
                    shows.addAll(models);
                    refreshHeader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                studies.clear();
                // falls through: reload the author's studies
            case 1143:
                // When reached from 1147 the code is already "10000", so this test passes; a
                // direct 1143 reply with another code stops here.
                if (!parser.getCode().equals("10000")) {
                    break;
                }
            // No code check here: the study steps run for any reply with this id.
            case 1140:
                try {
                    int index = 0;
                    ArrayList models = parser.getModelList("Study");
                    swipeRefresh.setRefreshing(false);
                    for (Object obj : models){
                        index++;
                        study = (Study)obj;
                        // Status "1" marks a study as unopened; onItemClick resets it to "0" when
                        // its row is opened.
                        study.setStatus("1");
                        studyDao.saveStudy(study);
                    }
                    // The author's studies are reloaded from the database and put at the front;
                    // after 1147 the list was just cleared, so it becomes exactly this list.
                    ArrayList list = studyDao.loadStudiesByAuthor(String.valueOf(userId),isOwner);
                    studies.addAll(0,list);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                break;
            // Lesson reply: after saving, the list is rebuilt for the customer's lesson and up to
            // two lessons below it, stopping at lesson 1. Lesson 5 loads 5, 4, 3; lesson 2 loads
            // 2, 1; lesson 1 loads only 1. onCreate uses the same loop.
            case 1148:
                if (!parser.getCode().equals("10000")) {
                    return;
                }
                try {
                    int index = 0;
                    ArrayList models = parser.getModelList("Study");
                    swipeRefresh.setRefreshing(false);
                    for (Object obj : models){
                        index++;
                        study = (Study)obj;
                        study.setStatus("1");
                        studyDao.saveStudy(study);
                    }
                    studies.clear();
                    int lesson = Integer.valueOf(customer.getLesson());
                    for (int i = 0;i<3;i++) {
                        ArrayList list = studyDao.loadLessonStudies(String.valueOf(language), String.valueOf(lesson));
                        studies.addAll(list);
                        if (lesson <= 1) {
                            break;
                        }
                        lesson--;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Free reply carries both shows and studies: shows are replaced as in 1147, then the
            // newer studies from id "0" replace the list, and the footer is added if the list has
            // reached 30.
            case 1150:
                if (parser.getCode().equals("10000")) {
                    try {
                        int index = 0;
                        ArrayList models = parser.getModelList("Show");
                        showDao.deleteShowsByLang(String.valueOf(language));
                        for (Object obj : models){
                            Show show = (Show)obj;
                            showDao.saveShow(show);
                        }
                        shows.clear();
                        shows.addAll(models);
                        refreshHeader();
                        models = parser.getModelList("Study");
                        swipeRefresh.setRefreshing(false);
                        for (Object obj : models){
                            index++;
                            study = (Study)obj;
                            study.setStatus("1");
                            studyDao.saveStudy(study);
                        }
                        studies.clear();
                        ArrayList list = studyDao.loadNewerStudies(String.valueOf(language),"0");
                        studies.addAll(list);
                        addLoadMoreFooter();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Load-more reply: any code other than "10000" is treated as no more studies. On
            // success, studies older than the current last id are appended, so existing rows keep
            // their positions.
            case 1151:
                if (!parser.getCode().equals("10000")) {
                    toast("没有了");
                }else{
                    try {
                        int index = 0;
                        ArrayList models = parser.getModelList("Study");
                        swipeRefresh.setRefreshing(false);
                        for (Object obj : models){
                            index++;
                            study = (Study)obj;
                            study.setStatus("1");
                            studyDao.saveStudy(study);
                        }
                        // With an empty list the starting id is "0".
                        String lastId = "0";
                        if (studies != null && studies.size() > 0){
                            lastId = ((Study)studies.get(studies.size() - 1)).getId();
                        }
                        ArrayList list = studyDao.loadOlderStudies(String.valueOf(language),lastId);
                        studies.addAll(list);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Subject reply: there is no code check, and any exception from parsing or saving is
            // printed and skips the rebind. The subject is stored with status "0" and bound to the
            // header.
            case 1171:
                try {
                    subject = (Subject)parser.getModel("Subject");
                    subject.setStatus("0");
                    subjectDao.save(subject);
                    bindSubject(subject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Membership reply: on success the local subject gets incMember and is rebound, which
            // can change the action button; codes 10001, 10002 and any other code only show a
            // toast.
            case 1181:
                if (parser.getCode().equals("10000")) {
                    toast("正式成为会员");
                    subject.incMember();
                    bindSubject(subject);
                } else if (parser.getCode().equals("10001")) {
                    toast("你已经是会员了");
                } else if (parser.getCode().equals("10002")) {
                    toast("你的言值不足");
                } else {
                    toast("未知错误");
                }
                break;
            // Review toggle reply: the subject's lesson picks the direction, check when it is 0
            // and uncheck otherwise, matching the buttons bindSubject set up.
            case 1185:
                if (parser.getCode().equals("10000")) {
                    if (Integer.valueOf(subject.getLesson()) == 0){
                        toast("完成审核");
                        subject.check();
                    }else{
                        toast("取消审核");
                        subject.uncheck();
                    }
                    bindSubject(subject);
                } else {
                    toast("无法审核");
                }
                break;
            // Subject study reply: studies are saved with status "0", so they are not marked
            // unopened, and the list is rebuilt from the subject's studies loaded with isOwner.
            case 1139:
                int index = 0;
                if (parser.getCode().equals("10000")) {
                    try {
                        ArrayList models = parser.getModelList("Study");
                        swipeRefresh.setRefreshing(false);
                        for (Object obj : models){
                            index++;
                            study = (Study)obj;
                            study.setStatus("0");
                            studyDao.saveStudy(study);
                        }
                        studies.clear();
                        ArrayList list = studyDao.loadStudiesBySubject(subjectId,isOwner);
                        studies.addAll(list);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Delete reply: the local subject is removed and the host activity is finished with
            // RESULT_OK whatever the code.
            case 1186:
                if (parser.getCode().equals("10000")) {
                    toast("成功删除");
                } else {
                    toast("无法删除");
                }
                subjectDao.delete(subject);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Admin means a member code from 10 to 19; 11, the code bindSubject treats as the
        // reviewer, qualifies.
        boolean isAdmin = (Integer.valueOf(customer.getMember()) >= 10 && (Integer.valueOf(customer.getMember()) < 20));
        // The subject menu appears only in subject mode, and only for the owner, an admin or
        // subject id "0".
        if ((isOwner || isAdmin || subjectId.equals("0")) && level.equals("subject")) {
            inflater.inflate(com.qualalio.qianyan.R.menu.fragment_studys_subject, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Actions that need a session send the user to the login screen with code 3005 when not logged
     * in, so onActivityResult can reload for the new customer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        final Bundle bundle = new Bundle();
        HashMap params = new HashMap<>();
        switch (id) {
            case com.qualalio.qianyan.R.id.action_add:
                if (CustomerSession.isLoggedIn()) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiAdd.class);
                    getActivity().startActivityForResult(intent, 3001);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiLogin.class);
                    getActivity().startActivityForResult(intent, 3005);
                }
                return true;
            case com.qualalio.qianyan.R.id.action_edit:
                if (CustomerSession.isLoggedIn()) {
                    // Action 2001 and the subject's fields prefill the editor with the current
                    // subject.
                    bundle.putInt("action", 2001);
                    bundle.putString("typeId", subject.getTypeId());
                    bundle.putString("level", subject.getLevel());
                    bundle.putString("lesson", subject.getLesson());
                    bundle.putString("image", subject.getImage());
                    bundle.putString("subjectId", subject.getId());
                    bundle.putString("subjectTitle", subject.getTitle());
                    bundle.putString("title", subject.getTitle());
                    bundle.putString("desc", subject.getDesc());
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiEditSubject.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3001);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiLogin.class);
                    getActivity().startActivityForResult(intent, 3005);
                }
                return true;
            case com.qualalio.qianyan.R.id.action_add_study:
                if (CustomerSession.isLoggedIn()) {
                    bundle.putInt("action", 2001);
                    bundle.putString("level", "1");
                    // Free and myradio studies are filed under subject "0"; modes other than these
                    // and subject set no type or subject keys.
                    if (level.equals("free") || level.equals("myradio")) {
                        bundle.putString("typeId", "0");
                        bundle.putString("subjectId", "0");
                        bundle.putString("subjectTitle", "自由电台");
                    } else if (level.equals("subject")) {
                        bundle.putString("typeId", subject.getTypeId());
                        bundle.putString("subjectId", subject.getId());
                        bundle.putString("subjectTitle", subject.getTitle());
                    }
                    // Study id "0" and an empty title open the editor for a new study.
                    bundle.putString("studyId", "0");
                    bundle.putString("title", "");
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiEditStudy.class);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 3001);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiLogin.class);
                    getActivity().startActivityForResult(intent, 3005);
                }
                return true;
            case com.qualalio.qianyan.R.id.action_show:
                // A show needs a subject image string longer than four characters; shorter values
                // only produce a toast.
                if (subject.getImage().length() > 4){
                    bundle.putInt("action", 2001);
                    bundle.putString("showType", "subject");
                    bundle.putString("showTarget", subject.getId());
                    bundle.putString("showTitle", subject.getTitle());
                    bundle.putString("showImage", subject.getMainImage());
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(getActivity(), UiEditShow.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3001);
                } else {
                    toast("有图片才能展示");
                }
                return true;
            case com.qualalio.qianyan.R.id.action_delete:
                // Delete sends task 1186, whose reply finishes the activity; the item then goes on
                // to the superclass handler.
                params.put("subjectId",subjectId);
                requestServer(1186, "/subject/delete", params);
                break;
            case com.qualalio.qianyan.R.id.action_share:
                // Share is handled only in subject mode; in other modes the case falls through to
                // default and the superclass.
                if (level.equals("subject")) {
                    String target = "http://app.example/subject?id="+subjectId;
                    showShareDialog(
                            subject.getTitle(),
                            target,
                            subject.getName() + "在千言发布了专题课程，快与小伙伴一起秀秀口才，涨涨知识。",
                            imageCache.getImagePath(subject.getImage())
                    );
                    return true;
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the request for the current mode; replies reach onResponse under the task id used
     * here. The newest study supplies the uptime, "0" for an empty list or null uptime. Lesson
     * mode sends that uptime, free mode asks from id "0", subject mode asks for the full list with
     * uptime "0", and author lists send the newest study id. With no matching mode and userId 0,
     * nothing is sent.
     */
    @Override
    public void onRefresh() {
        HashMap params = new HashMap<>();
        String uptime = null;
        String lastId = null;
        params.put("lang",String.valueOf(language));
        if (studies != null && studies.size() >= 1) {
            uptime = ((Study)studies.get(0)).getUptime();
            lastId = ((Study)studies.get(0)).getId();
        }
        if (uptime == null) {
            uptime = "0";
        }
        if (level.equals("lesson")) {
            params.put("uptime", uptime);
            params.put("lesson", customer.getLesson());
            requestServer(1148, "/study/listByLesson", params);
        } else if (level.equals("free")) {
            params.put("id", "0");
            requestServer(1150, "/study/listByNewFree", params);
        } else if (level.equals("subject")) {
            params.put("uptime", "0");
            params.put("subjectId", String.valueOf(subjectId));
            requestServer(1139, "/study/listBySubject", params);
            // A new map keeps the subject view request to subjectId and customerId, without the
            // lang and uptime of the list request.
            params = new HashMap<>();
            params.put("subjectId",String.valueOf(subjectId));
            params.put("customerId", customer.getId());
            requestServer(1171, "/subject/view3", params);
        } else if (userId > 0){
            params.put("customerId",String.valueOf(userId));
            params.put("studyId", studies.size() == 0 ? "0" : ((Study) studies.get(0)).getId());
            // The owner's own list uses listMyStudy; anyone else's uses listByStudy3.
            if (isOwner) {
                requestServer(1147, "/study/listMyStudy", params);
            }else{
                requestServer(1147, "/study/listByStudy3", params);
            }
        }
    }

    /**
     * Index into headerImages and headerTitles for the fallback header. It is set per level in
     * onCreate.
     */
    private int imageIndex;
    /**
     * Built-in header images indexed by imageIndex, used only when there are no shows.
     */
    private int[] headerImages = new int[] {com.qualalio.qianyan.R.drawable.header_image_3,com.qualalio.qianyan.R.drawable.header_image_1,com.qualalio.qianyan.R.drawable.header_image_3,
            com.qualalio.qianyan.R.drawable.header_image_4,com.qualalio.qianyan.R.drawable.header_image_1,com.qualalio.qianyan.R.drawable.header_image_6,com.qualalio.qianyan.R.drawable.header_image_3,
            com.qualalio.qianyan.R.drawable.header_image_4};
    private int[] headerTitles = new int[] {com.qualalio.qianyan.R.string.head_title_1,com.qualalio.qianyan.R.string.head_title_free,com.qualalio.qianyan.R.string.head_title_keshi,
            com.qualalio.qianyan.R.string.head_title_ziyou,com.qualalio.qianyan.R.string.head_title_keshi,com.qualalio.qianyan.R.string.head_title_free};

    /**
     * Reads the arguments, resets per-instance state, and fills studies and shows from the local
     * database for the mode so the list has content before any reply, then calls onRefresh. It
     * runs before onCreateView, so the adapter built there receives the list assigned here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing rootView makes onCreateView build a new hierarchy for this instance.
        rootView = null;
        isOwner = false;
        currentShow = null;
        footerAdded = false;
        if (getArguments() != null) {
            level = getArguments().getString("levelId");
            subjectId = getArguments().getString("subjectId");
            // A missing userId becomes 0, which turns off the author-list request in onRefresh.
            userId = (getArguments().getString("userId") != null)  ? Integer.valueOf(getArguments().getString("userId")) : 0;
        }

        // Set before onRefresh below sends its first request.
        setHandler(new StudyListHandler(this, this));
        shows = new ArrayList();
        studies = new ArrayList();
        studyDao = new StudyDao(getActivity());
        showDao = new ShowDao(getActivity());
        // Fallback header index for modes other than the four named ones.
        imageIndex = 3;
        if (level.equals("lesson")){
            // Lesson mode preloads the customer's lesson and up to two below it, the same loop
            // task 1148 uses.
            int lesson = Integer.valueOf(customer.getLesson());
            for (int i = 0;i<3;i++) {
                ArrayList list = studyDao.loadLessonStudies(String.valueOf(language), String.valueOf(lesson));
                studies.addAll(list);
                if (lesson <= 1) {
                    break;
                }
                lesson--;
            }
            imageIndex = 2;
        }else if (level.equals("free")){

            shows = showDao.getShowsByPosition(String.valueOf(language),"1");
            ArrayList list = studyDao.loadNewerStudies(String.valueOf(language), "0");
            studies.addAll(list);
            imageIndex = 5;
            // Ownership here means the userId argument equals the logged-in customer id.
            if (userId == Integer.valueOf(customer.getId())){
                isOwner = true;
            }
        }else if (level.equals("myradio")) {
            if (userId == Integer.valueOf(customer.getId())) {
                isOwner = true;
            }
            imageIndex = 5;
             // studies is replaced here rather than filled; this happens before onCreateView hands
             // the list to the adapter.
             studies = studyDao.loadStudiesByAuthor(String.valueOf(userId), isOwner);
            shows = showDao.getShowsByAuthor(String.valueOf(language),String.valueOf(userId));
        }else if (level.equals("subject")){
            subjectDao = new SubjectTable(getActivity());
            subject = subjectDao.getSubject(subjectId);
            // Ownership is decided by comparing the subject author with customer.getId(). The subject may
            // be null if it is not stored locally.
            if (subject != null && subject.getAuthor().equals(customer.getId())) {
                isOwner = true;
            }
            imageIndex = 0;
            // Subject studies are loaded with isOwner, which was decided just above.
            studies = studyDao.loadStudiesBySubject(subjectId,isOwner);
        }
        onRefresh();
        // Lets onCreateOptionsMenu offer the subject menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!level.equals("subject")) {
            refreshHeader();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each request sent from here carries the current language in params.
        HashMap params = new HashMap<>();
        final Bundle bundle = new Bundle();
        params.put("lang",String.valueOf(language));
        Intent intent;
        switch (v.getId()) {
            case com.qualalio.qianyan.R.id.user_name:
            // Tapping the author's face or name opens that user, passing the subject author as an
            // int, so the author id must be numeric.
            case com.qualalio.qianyan.R.id.user_face:
                bundle.putInt("customer",Integer.valueOf(subject.getAuthor()));
                intent = new Intent(getActivity(), UiUser.class);
                intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case com.qualalio.qianyan.R.id.header_image:
            case com.qualalio.qianyan.R.id.header_title:
                openCurrentShow();
                break;
            // Load more asks for studies older than the last row, or from id "0" with an empty
            // list; task 1151 appends the reply.
            case com.qualalio.qianyan.R.id.footer_button:
                String id = null;
                if (studies != null && studies.size() >= 1) {
                    id = ((Study)studies.get(studies.size()-1)).getId();
                }
                if (id == null) {
                    id = "0";
                }
                params.put("id",id);
                requestServer(1151, "/study/listByOldFree", params);
                break;
            case com.qualalio.qianyan.R.id.header_check:
                // Review toggle request; its reply (1185) flips the subject's state and rebinds
                // the header.
                params.put("subjectId",subjectId);
                requestServer(1185, "/subject/check", params);
                break;
            case com.qualalio.qianyan.R.id.header_button:
                // The tag set by bindSubject picks the action: "1" joins the subject through task
                // 1181, "2" opens the settings screen with result code 3001.
                if (v.getTag().equals("1")) {
                    params.put("level", subject.getLevel());
                    params.put("subjectId",subjectId);
                    requestServer(1181, "/subject/addMember", params);
                }else if (v.getTag().equals("2")){
                    final Bundle bundle1 = new Bundle();
                    intent = new Intent(Intent.ACTION_VIEW);
                    bundle1.putString("subjectId", subject.getId());
                    bundle1.putString("subjectTitle",subject.getTitle());
                    intent.setClass(getActivity(), UiSetSubject.class);
                    intent.putExtras(bundle1);
                    startActivityForResult(intent, 3001);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tapped study. Position 0 is the header, so positions shift down by one: position 3
     * opens studies.get(2). A study in a subject (subject id not "0") is gated when
     * subject.getMember() is "0": lesson "1" opens with a trial notice, other lessons stop with a
     * toast. An unopened study (status "1") is marked opened in memory and in the database before
     * launching with code 3009.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (position > 0){
            position--;
        }
        Bundle bundle = new Bundle();
        Study study = (Study)studies.get(position);
        if (!study.getSubjectId().equals("0") && subject.getMember().equals("0")) {
            if (!study.getLesson().equals("1")) {
                toast("你不是此课程正式会员");
                return;
            } else{
                toast("非此课程正式会员\n 只能试听第一课 ");
            }
        }
        bundle.putString("studyId",study.getId());
        bundle.putString("level",study.getLevel());
        Intent intent = new Intent(getActivity(), UiStudy.class);
        intent.putExtras(bundle);

        if (study.getStatus().equals("1")) {
            study.setStatus("0");
            studyDao.updateStatus(study, "0");
        }
        // Lets the tapped row redraw with its new status before the study screen opens.
        adapter.notifyDataSetChanged();
        startActivityForResult(intent, 3009);
    }

}
