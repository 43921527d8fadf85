/*
 * Shows a swipe-refreshable list of subjects whose content depends on the level argument
 * ("lesson", "free" or "myradio"). onCreate fills the subjects list from the local SubjectTable
 * and then calls onRefresh, which asks the server for updates under an action code. onResponse
 * saves the returned subjects locally, then reloads or extends that same list and notifies the
 * adapter built over it. For levels other than "myradio", a header image and title come from
 * stored Show records, and a load-more footer, added once the list reaches 30 items, requests
 * older subjects. Item clicks and the add option open other screens whose results come back
 * through onActivityResult.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

import com.qualalio.gongyiguo.adapter.SubjectListAdapter;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.dao.SubjectTable;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.model.Subject;
import com.qualalio.gongyiguo.ui.UiAdd;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener , AdapterView.OnItemClickListener{
	private  SubjectTable subjectDao;
	private  SubjectListAdapter adapter;
	private View rootView = null;
	private int userId = 0;
	private boolean ownProfile = false;		 	
	private ShowDao showDao;
	
	/**
	 * Static, so every instance uses the same cache; refreshHeader loads the show image into
	 * headerImage through it.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();
	
	private ListView listView;
	private Button  footerButton;
	/**
	 * Guards addLoadMoreFooter so the footer view is added to the list at most once after each
	 * onCreate.
	 */
	private boolean footerAdded;
	
	/**
	 * Show now displayed in the header; only refreshHeader sets it, and only when stored shows
	 * exist, and openHeaderTarget reads it.
	 */
	private Show   currentShow;
	private ImageView  headerImage;
	private TextView   headerTitle;
	
	/**
	 * Index into both fallback arrays, set in onCreate to 2 for lesson and free, 0 for myradio and
	 * 3 otherwise; it has to stay below 4, the length of headerTitles.
	 */
	private int headerIndex;
	private int[] headerImages = {
		R.drawable.header_image_3,
		R.drawable.header_image_1,
		R.drawable.header_image_5,
		R.drawable.header_image_4,
		R.drawable.header_image_1,
		R.drawable.header_image_2,
		R.drawable.header_image_3,
		R.drawable.header_image_4 };
	
	private int[] headerTitles = {
		R.string.head_title_1,
		R.string.head_title_free,
		R.string.head_title_keshi,
		R.string.head_title_ziyou
	};
	
	/**
	 * Backing list handed to the adapter in onCreate; every method edits it in place and then
	 * calls notifyDataSetChanged, so it must not be swapped for a new list.
	 */
	private ArrayList subjects = null;	
	private UserFragment configFragment = null;		
	private LayoutInflater   inflater;

	private SwipeRefreshLayout swipeRefresh;
	private Activity activity;
	private String level;
	/**
	 * Stored Show records for position "2" in the current language; case 1183 in onResponse
	 * replaces its contents.
	 */
	private ArrayList shows;
	
	/**
	 * Both values travel as strings in the arguments; onCreate reads levelId as level and parses
	 * userId into an int, defaulting to 0 when it is absent.
	 */
	public static SubjectsFragment newInstance(String level,String userId) {
		SubjectsFragment f = new SubjectsFragment();
	    Bundle args = new Bundle();
	    args.putString("levelId", level);
	    args.putString("userId", userId);	    
	    f.setArguments(args);
	    return f;
	 }

	/**
	 * Needs inflater and listView from onCreateView. The footer is added only once the list holds
	 * at least 30 subjects, so with 29 nothing happens and a later call after a reload can still
	 * add it. It is added as non-selectable, so item clicks never reach it.
	 */
	public void addLoadMoreFooter(){	

		if ( !footerAdded ){

			if ( subjects.size() >= 30 ){
				View footerView = inflater.inflate( R.layout.listview_footer_more , null);
				footerButton = (Button) footerView.findViewById( R.id.footer_button );
				footerButton.setOnClickListener( this );				
				listView.addFooterView( footerView , null , false );		
				footerAdded = true;
			}			
		}			
	}	 
		
		
   public SubjectsFragment(){		
   }

   /**
    * Picks the show at the customer's stored index for "subject", wrapped by the number of shows:
    * index 7 with 3 shows gives 7 % 3 = 1. A title shorter than 2 characters hides the title view.
    * With no shows, the built-in image and title at headerIndex are shown instead, and currentShow
    * keeps its previous value.
    */
   private void refreshHeader(){
	   int showIndex = Integer.valueOf( customer.getShowIndex("subject"));
	   if ( shows.size() > 0 ){
		   showIndex = showIndex % shows.size();
		   Show currentShow = (Show)shows.get( showIndex );
		   imageCache.get( currentShow.getImage(), headerImage );
		   if ( currentShow.getTitle() != null  && currentShow.getTitle().length() >= 2 ){
			   headerTitle.setVisibility(View.VISIBLE);
			   headerTitle.setText( currentShow.getTitle() );		  
		   }else{
			   headerTitle.setVisibility( View.INVISIBLE);		  
		   }
		   
		   this.currentShow = currentShow;
	   }else{
		   headerImage.setImageResource( headerImages[headerIndex ] );
		   headerTitle.setText( headerTitles[ headerIndex] );
	   }
   }
   
   
   
   /**
    * Does nothing until a show has been picked. The show type selects the screen: "subject" and
    * "study" pass the target as a string, "member" parses it as an int, and any other type opens
    * MainActivity. Each launch also carries level "1".
    */
   public void openHeaderTarget(){
	   Intent  i = new Intent();
	   Bundle bundle = new Bundle();
	   if ( currentShow != null ){
		   
		   if ( currentShow.getType().equals("subject")){
			   bundle.putString("subject", currentShow.getTarget() );
			   i = new Intent(getActivity(), UiSubject.class);
		   }else if ( currentShow.getType().equals("study")){
			   bundle.putString("studyId", currentShow.getTarget() );
			    i = new Intent(getActivity(), UiStudy.class);
		   }else if ( currentShow.getType().equals("member")){
			   bundle.putInt("customer", Integer.valueOf(currentShow.getTarget()));
			   i = new Intent(getActivity(), UiUser.class);
		   }else{
		     i = new Intent(getActivity(), MainActivity.class);
		   }
		   
		   bundle.putString("level","1");
		   i.putExtras(bundle);
		   startActivity(i);
	    }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {	
	   // Kept in a field because addLoadMoreFooter also runs later, from onResponse.
	   this.inflater = inflater;
	   // The hierarchy is built once per fragment instance and reused when the view is recreated;
	   // onCreate resets rootView to null so that a new instance builds it again.
	   if (rootView == null) {			
	       	rootView = inflater.inflate( R.layout.fragment_subjects , null );		       	
	       	       	
	        listView = (ListView) rootView.findViewById( R.id.app_story_list_view2);
	        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById( R.id.swipe_container );
	        
	        View headerView = inflater.inflate(R.layout.listview_header,null);
	        // The header occupies list position 0, which is why onItemClick subtracts one from the
	        // clicked position.
	        listView.addHeaderView(  headerView , null , false);
	        addLoadMoreFooter();
	        
	        // The myradio level puts a UserFragment in the header slot instead of the image
	        // header. headerImage and headerTitle stay unbound here, so refreshHeader must not run
	        // for this level.
	        if ( level.equals("myradio")  ){
	        	 FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        	// A UserFragment kept from an earlier view is put back with replace and attach
	        	// instead of being created again.
	        	if ( configFragment == null ){
	        		configFragment = UserFragment.newInstance( userId );
	        		ft.add(R.id.fragment_header, configFragment,"config");
	        	}else{
	        		ft.replace(R.id.fragment_header, configFragment,"config");
	        		ft.attach(configFragment);
	        	}
	        	ft.commit();
	        	
	        	// The profile counts as the user's own only when the parsed customer id equals the
	        	// userId argument.
	        	if ( this.userId ==  Integer.valueOf(customer.getId())){
	        		ownProfile = true;
	        	}
	        	
	        }else{	        	
	        	headerImage= (ImageView) headerView.findViewById(R.id.header_image);
				headerTitle = (TextView) headerView.findViewById( R.id.header_title);
				headerImage.setOnClickListener( this);
				headerTitle.setOnClickListener( this );
	             refreshHeader();	            
	        }

	       
	        
	        listView.setOnItemClickListener( this );
	        swipeRefresh.setRefreshing(false);
	        
	        swipeRefresh.setOnRefreshListener( this );
	        
	        // The adapter was built in onCreate over the subjects list, so it already holds the
	        // rows loaded locally.
	        listView.setAdapter( adapter );
	    }
	   
	   // A reused rootView may still belong to the container of a previous view. A view can have
	   // only one parent, so it is detached before being returned.
	   ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
	        parent.removeView(rootView);
	    }
	    
	   return rootView;
   }
   	   
    
   @Override
   public void onActivityResult(int requestCode,int resultCode,Intent data){
	   // keep only the lower 16 bits of the request code
	   requestCode = ( 0xffff &  requestCode );
	   Log.v( "FragmentSubjects" , "onActivityResult request = " + requestCode );
	   switch (requestCode){
		   // Returning from login: the user id is re-read from the Customer singleton, so the list is
		   // the user's own; it is rebuilt from local data, and then the server is asked for updates.
		   case 3005:
			     this.userId  = Integer.valueOf( Customer.getInstance().getId());
			     this.ownProfile = true;
			     subjects.clear();
			     
			     subjects.addAll( subjectDao.getSubjectsByOwner(  String.valueOf(userId), ownProfile ));
				 adapter.notifyDataSetChanged();

				 onRefresh();
			     break;
		   
		   // Request code used for UiAdd in onOptionsItemSelected; a plain refresh fetches
		   // whatever the server now has.
		   case 3007:
			   onRefresh();
			
			   break;		   
		   // Request code onItemClick uses for the subject screen; a cancelled return skips the
		   // refresh.
		   case 3009:
			   if ( resultCode != Activity.RESULT_CANCELED ){
				   onRefresh();
			   }
			   break;
		   // Any other code is passed on to the header UserFragment, which only the myradio level
		   // creates.
		   default:
			  configFragment.onActivityResult(requestCode, resultCode, data);
		   }		  
   }

   
	   
	   @Override
	    public void onResponse(int action,ResponseParser response){
	    	// The refresh spinner is stopped first, so it ends whatever the action or outcome.
	    	super.onResponse(action,response);	    	
	    	swipeRefresh.setRefreshing(false);
		    
			switch( action ){
			
    			// these clear the list, then fall through to the code check and the reload
    			case 1177:
    			case 1182:
    				subjects.clear();
    				adapter.notifyDataSetChanged();
    			// Reached directly by 1173 and through the fall-through above. Any code other than
    			// "10000" stops here, so a failed 1177 or 1182 leaves the list empty.
    			case 1173:
    				if (!response.getCode().equals("10000")) {	    					
    					break;
    				}
    			
    			// Saves each returned subject with status "0", then loads the owner's subjects
    			// from the table and inserts them at the top. After a clearing case this rebuilds
    			// the whole list, while for 1170 and 1173 the loaded rows go in front of the
    			// existing ones.
    			case 1170:  
					try {
						ArrayList localList ;	
						ArrayList updateList = response.getModelList( "Subject" );	
						
						int updateCount = 0;
						swipeRefresh.setRefreshing(false);			
						
						for ( Object entry : updateList){
							updateCount ++;
							Subject subject = (Subject) entry;
							subject.setStatus("0");
							subjectDao.save(  subject );
						}		
						
						localList = subjectDao.getSubjectsByOwner(  String.valueOf(userId), ownProfile );					
						subjects.addAll(0 ,  localList );				
						
						adapter.notifyDataSetChanged();	
						
						
					}catch( Exception e){
						e.printStackTrace();
					}
			   	   
			   	     
					break;
			   	  
			   	  	
				// Answer to the lesson request from onRefresh. Returned subjects are saved with
				// status "1", which onItemClick resets to "0" when the subject is opened.
				case 1178:
					try {
						ArrayList localList ;	
						ArrayList updateList = response.getModelList( "Subject" );	
						
						int updateCount = 0;
						swipeRefresh.setRefreshing(false);			
						
						for ( Object entry : updateList){
							updateCount ++;
							Subject subject = (Subject) entry;
							subject.setStatus("1");
							subjectDao.save(  subject );
						}		
						
						subjects.clear() ;

						// Reloads at most three lessons, counting down from the customer's current
						// lesson and never going below lesson 1. Lesson 5 gives 5, 4, 3, and
						// lesson 2 gives 2 and then 1. onCreate runs the same loop.
						int currentLesson = Integer.valueOf( customer.getLesson() );
						int pageCount = 0;
						while(pageCount < 3 ){
							localList = subjectDao.getLessonSubjectsWithHeader( String.valueOf( language ) , 
							String.valueOf( currentLesson));					
							subjects.addAll( localList  );				
							if ( currentLesson <= 1 ){
								break;
							}
							currentLesson --;
							pageCount++;
						}
						
						adapter.notifyDataSetChanged();	
					}catch( Exception e){
						e.printStackTrace();
					}
				   	   
					break;

				// Replaces the list with newer subjects from the table, queried from id "0" with
				// "11" as the last argument, where the other cases pass the customer's member
				// value.
				case 1179:
					try {
						ArrayList localList ;	
						ArrayList updateList = response.getModelList( "Subject" );	
						
						int updateCount = 0;
						swipeRefresh.setRefreshing(false);			
						
						for ( Object entry : updateList){
							updateCount ++;
							Subject subject = (Subject) entry;
							subject.setStatus("0");
							subjectDao.save(  subject );
						}		
						
						subjects.clear() ;
						
						localList = subjectDao.getNewerSubjects( String.valueOf( language ) , "0", "11" );
						subjects.addAll( localList );
						
						adapter.notifyDataSetChanged();	
					}catch( Exception e){
						e.printStackTrace();
					}
					
					break;
				   	  
				// Answer to the free-level refresh; the response carries both shows and subjects.
				case 1183:
									
					try {
						
						 ArrayList localList = new ArrayList();
						 ArrayList updateList = response.getModelList( "Show"  );
						 // The language's stored shows are deleted before the returned ones are
						 // saved, and the in-memory shows list is replaced the same way before the
						 // header is redrawn.
						 showDao.deleteShowsByLang( String.valueOf( language ));						
						 
						 for ( Object entry : updateList  ) {
							 Show show = (Show) entry;
							 showDao.saveShow(  show );							 
						 }
						 
						 shows.clear() ;
						 shows.addAll( updateList);
						 refreshHeader();
							
							updateList = response.getModelList( "Subject"  );
							
							int updateCount = 0;
							swipeRefresh.setRefreshing(false);			
							
							for ( Object entry : updateList){
								updateCount ++;
								Subject subject = (Subject) entry;
								subject.setStatus("0");
								subjectDao.save(  subject );
							}		
							
							// The list is rebuilt from the table rather than from the response.
							// The footer check runs only after this reload, when the size may
							// first reach 30.
							subjects.clear() ;									
							
						   	 localList = subjectDao.getNewerSubjects( String.valueOf( language )  , "0" , customer.getMember()   );
						   	 subjects.addAll( localList);
						   	 
						   	addLoadMoreFooter();
						   	 
						   	 adapter.notifyDataSetChanged();
							
					}catch( Exception e ){
						e.printStackTrace();
					}
							
					break;

				// Answer to the footer's load-more request. A code other than "10000" shows a
				// toast saying there is nothing more and leaves the list unchanged.
				case 1184:
 					if ( ! response.getCode().equals("10000")){	    					
    					toast("没有了");
    					break;
    				}
					
					try{
						ArrayList localList ;
						
					
						ArrayList updateList = response.getModelList( "Subject"  );
						
						int updateCount = 0;
						swipeRefresh.setRefreshing(false);			
						
						for ( Object entry : updateList){
							updateCount ++;
							Subject subject = (Subject) entry;
							subject.setStatus("0");
							subjectDao.save(  subject );
						}		
						
						// The id of the last row marks where older subjects begin; an empty list
						// queries from "0".
						String lastId = "0";
						if ( subjects != null && subjects.size() >0 ){
							lastId = ((Subject)subjects.get( subjects.size() -1)).getId();   					
						} 
									
					  	 localList = subjectDao.getOlderSubjects( String.valueOf( language )  , lastId , customer.getMember()   );
					  	 subjects.addAll( localList);
					  	 adapter.notifyDataSetChanged();
					}catch( Exception e ){
						e.printStackTrace();
					}
							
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
	}



	/**
	 * The add action needs a logged-in customer: with one it opens UiAdd under 3007, otherwise
	 * UiLogin under 3005. Both are started from the activity, and onActivityResult here handles
	 * both codes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.action_add:
				if ( CustomerSession.isLoggedIn() ) {
					Intent i = new Intent( Intent.ACTION_VIEW);
					i.setClass( getActivity(),  UiAdd.class) ;
					
					getActivity().startActivityForResult(i ,3007);					
				}else{	
					Intent login = new Intent( Intent.ACTION_VIEW );
					login.setClass(getActivity() , UiLogin.class );
					getActivity().startActivityForResult(login, 3005 ); 
				}

				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	  
	/**
	 * Chooses the server request by level. Lesson sends an uptime and the customer's lesson under
	 * 1178. Free always sends id "0" under 1183. Any other level asks only when userId is
	 * positive, sending the first row's id under 1182. onResponse handles each of these codes.
	 */
	@Override
	public void onRefresh(){		   	
		HashMap parameters = new HashMap<String,String>();	   	
		parameters.put("lang", String.valueOf( language ));
		String lastUptime =  null;
		
		// Only the lesson request sends this uptime, read from the first row; an empty list or a
		// null uptime becomes "0".
		if ( subjects!= null  && subjects.size() >= 1){
   		   lastUptime = ((Subject)subjects.get(0)).getUptime();
		}
			
		if ( lastUptime == null){
			lastUptime = "0";
		}
		
		String subjectId = "0";
		
		if ( level.equals( "lesson" ) ){
		   parameters.put("uptime",lastUptime);
		   parameters.put("lesson", customer.getLesson() );
		   requestServer( 1178 ,  "/subject/listByLesson", parameters );
		}else if ( level.equals("free")){
		   parameters.put("id", subjectId );
		   requestServer( 1183 , "/subject/listByNewFree", parameters );		   
		}else {
			if ( userId > 0 ){
				parameters.put("uptime", "0");
				parameters.put("customerId", String.valueOf(  userId ) );
				parameters.put("subjectId",   subjects.size() == 0 ? "0" : ((Subject)subjects.get(0)).getId() );
				requestServer( 1182 , "/subject/listByMember", parameters );			   				
			}
		}
	   		   
	   
	}
	
	   /**
	    * Order matters here: level and userId are read from the arguments before the level checks
	    * below, and the adapter is created over subjects before onRefresh starts a request whose
	    * answer edits that list.
	    */
	   @Override
	   public void onCreate( Bundle savedInstanceState) {

		    super.onCreate(savedInstanceState);				    

			int currentLesson ;
			ArrayList localList;
			int pageCount = 0 ;
			// Resetting these makes onCreateView build a fresh view and allows the footer to be
			// added again.
			rootView = null; 
			this.ownProfile  = false;
			
			footerAdded = false;
			Bundle args = getArguments();
			if ( args != null ){
				level = getArguments().getString("levelId");	
				userId  = getArguments().getString( "userId" )!= null ? Integer.valueOf( getArguments().getString("userId"))  : 0;
			}
			
			setHandler( new  SubjectsHandler( this , this ) );
			shows = new ArrayList();
			showDao = new ShowDao( getActivity() );			
			// Stored shows for position "2" feed the header until a free-level refresh replaces
			// them.
			shows = showDao.getShowsByPosition(  String.valueOf( language ), "2" );						
			
			subjects = new ArrayList();	
			subjectDao = new SubjectTable(  getActivity() );				
			this.headerIndex = 3;
			if ( level.equals("lesson" )){
				currentLesson = Integer.valueOf( customer.getLesson());
				while ( pageCount < 3 ){
					localList = subjectDao.getLessonSubjectsWithHeader( String.valueOf( language), String.valueOf(currentLesson));					
					subjects.addAll(	localList );				
					if ( currentLesson <= 1 ){
						break;
					}
					currentLesson --;
					pageCount++;
				}				
				this.headerIndex = 2;
			}else if (level.equals("free")){
				// The free level starts from newer subjects queried from id "0" with the
				// customer's member value, the same query case 1183 uses.
				localList = subjectDao.getNewerSubjects( String.valueOf( language) , "0" , customer.getMember() );
				subjects.addAll(  localList );
				this.headerIndex = 2;
			}else if ( level.equals("myradio")){
				// The own-profile flag is passed to getSubjectsByOwner and decides which rows the
				// owner query returns.
				if ( this.userId == Integer.valueOf( customer.getId() ) ){
					this.ownProfile = true;
				}
				this.headerIndex = 0;
				localList = subjectDao.getSubjectsByOwner( String.valueOf(userId), ownProfile ); 				
				subjects.addAll( localList );
			}			
			
			// Built after the local rows are loaded, so the first draw shows them without waiting
			// for the server.
			adapter = new SubjectListAdapter(  getActivity() , subjects );
			
			onRefresh();
			
			setHasOptionsMenu(true);
		}
	   
	   
	   @Override
	   public void onResume(){
		   super.onResume();
		   // Redraws the header each time the fragment returns to the foreground; myradio is
		   // skipped because it never binds the header views.
		   if ( !level.equals("myradio")){
		      refreshHeader(); 
		   }
	   }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override 
	public void onClick( View view){		
		HashMap parameters  = new HashMap<String,String>();			
		parameters.put("lang", String.valueOf( language ));	   		 
		
		Bundle bundle = new Bundle();
		
		// Header clicks open the current show's target; the footer button asks for subjects older
		// than the last row, and the answer arrives under 1184.
		switch ( view.getId()){
			case R.id.header_title:
			case R.id.header_image:
				   openHeaderTarget();
			
		       break;
		      
		   case R.id.footer_button:
			// 向后台获取更多的数据
			 	String lastId = null ;
				if ( subjects != null && subjects.size() >= 1)
		  		   lastId = ((Subject)subjects.get( subjects.size() - 1) ).getId();

				// An empty list sends "0" as the starting id.
				parameters.put("id", lastId == null ? "0" : lastId );
				
				requestServer( 1184, "/subject/listByOldFree", parameters );	
			   
			   break;		   
		}

	}

	/**
	 * The clicked position counts the header row, so position 3 maps to subjects index 2. A
	 * subject marked "1" is reset to "0" both in memory and in the table before the subject screen
	 * opens under 3009.
	 */
	@Override
	public void onItemClick( AdapterView  parent,View view,int position,long id) {
		
		if ( position > 0 ){
	    	position = position - 1;
	    }			
 		
		Bundle bundle = new Bundle();					
		Subject subject = (Subject) subjects.get( position );
		bundle.putString( "subject", subject.getId() );
		bundle.putString( "level", subject.getLevel() );
		Intent intent =  new Intent( getActivity(), UiSubject.class );
		intent.putExtras( bundle );
		
		if ( subject.getStatus().equals("1")){
			subject.setStatus("0");
			subjectDao.updateStatus( subject, "0");
		}
		   
		adapter.notifyDataSetChanged();   
		   
		startActivityForResult(intent, 3009 );
		return;
	}


}
