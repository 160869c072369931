/*
 * Shows a barber a live list of their Firestore orders and lets them claim an order or mark it
 * finished. onCreate must call initViews before setupAdapter, because the query reads the auth and
 * firestore fields that initViews sets. Tapping a row opens showActionDialog. Its take and end
 * buttons go through TakeClickListener or EndClickListener and a confirmation dialog, then reach
 * takeCommande or markDone. The confirm listeners assign the shared loadingDialog field before
 * calling those methods, and both Firestore callbacks dismiss it on success and on failure. Every
 * document path starts from the collection named by the current user's pays in CurrentSession.
 */
package com.valdanex.android.coiffeur;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.ImageViewScreen;
import com.valdanex.android.R;
import com.valdanex.android.holder.CommandeHolder;
import com.valdanex.android.model.Commande;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CoiffeurCommande extends AppCompatActivity {

	private FirebaseAuth auth;
	private FirebaseFirestore firestore;
	private RecyclerView recyclerView;
	private ShimmerFrameLayout shimmerLayout;
	private FirestoreRecyclerAdapter<Commande, CommandeHolder> adapter;
	/**
	 * Package-visible so ConfirmTakeListener and ConfirmEndListener can create and show it.
	 * markDone and takeCommande dismiss it in every callback branch, so it must be assigned before
	 * either method runs.
	 */
	AlertDialog loadingDialog;

	/**
	 * Fills one list row from an order and wires its two click targets; called by the adapter each
	 * time a row is bound or rebound.
	 */
	private void bindItem(final CommandeHolder holder, final Commande commande) {

		holder.codeView.setText("AC-"+commande.getCode());
		// The price goes through intValue before Long.valueOf, so AppUtils.formatPrice always
		// receives an int-range whole number.
		holder.prixView.setText(AppUtils.formatPrice(Long.valueOf(commande.getPrix().intValue())));
		holder.nomView.setText(commande.getService());
		// The view named for quantity shows the departure name here, and the seller view is hidden
		// for this screen.
		holder.quantiteView.setText(commande.getDepartNom());
		holder.vendeurView.setVisibility(View.GONE);

		// The time is only shown alongside a date; with no date the row reads as an undefined
		// reservation.
		if(commande.getDepartDate()!=null){
			holder.dateView.setText("Reservation "+AppUtils.formatDate(commande.getDepartDate())+" - "+commande.getDepartTime());
		}else{
			holder.dateView.setText("Reservation indéfinie");
		}

		// The state label is chosen in priority order: finished, then assigned to a barber,
		// otherwise still open. For example, coiffeur set with success null gives "Traitement en
		// cours". The null check avoids unboxing a missing Boolean.
		if(commande.getSuccess()!=null && commande.getSuccess()){
			holder.etatView.setBackgroundColor(getResources().getColor(R.color.myGreen));
			holder.etatView.setTextColor(getResources().getColor(R.color.myWhite));
			holder.etatView.setText("Prestation terminée");
		}else if(commande.getCoiffeur()!=null){
			holder.etatView.setBackgroundColor(getResources().getColor(R.color.myWhite));
			holder.etatView.setTextColor(getResources().getColor(R.color.custumGrey));
			holder.etatView.setText("Traitement en cours");
		}else{
			holder.etatView.setBackgroundColor(getResources().getColor(R.color.myRed));
			holder.etatView.setTextColor(getResources().getColor(R.color.myWhite));
			holder.etatView.setText("Cliquer pour prendre");
		}

		// When no barber thumbnail is stored, a bundled drawable is shown instead, so rows without
		// an assigned barber still get an image.
		if(commande.getCoiffeurThumb()!=null){
			Glide.with(this).load(commande.getCoiffeurThumb()).into(holder.imageView);
		}else{
			Glide.with(this).load(R.drawable.menu_icon3).into(holder.imageView);
		}


		// A null delivery flag is treated as false, which hides the second state view.
		if(commande.getDelivery()!=null && commande.getDelivery()){
			holder.etat2View.setVisibility(View.VISIBLE);
		}else{
			holder.etat2View.setVisibility(View.GONE);
		}

		// Tapping the image opens the full-size barber image only when one is stored; otherwise
		// the tap does nothing.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(commande.getCoiffeurImage()!=null){
					startActivity(new Intent(getApplicationContext(), ImageViewScreen.class).putExtra("image", commande.getCoiffeurImage()));
				}
			}
		});

		// The whole row opens the action dialog for this order.
		holder.clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showActionDialog(commande);
			}
		});


	}

	/**
	 * Marks the order finished. It writes success=true, the device's current date and time as
	 * strings, and a server-side timestamp in a single update. Both outcomes dismiss
	 * loadingDialog, so the caller must have shown it first.
	 */
	final void markDone(final Commande commande){

		final Map<String, Object> map = new HashMap<>();
		map.put("success", true);
		map.put("successDate", AppUtils.currentDate());
		map.put("successTime", AppUtils.currentTime());
		map.put("successTimestamp", FieldValue.serverTimestamp());
		firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(commande.getId()).update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if(task.isSuccessful()){
					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Opération réussi...", Toast.LENGTH_SHORT).show();
				}else{
					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a live adapter over the barber's orders. The whereArrayContains filter matches
	 * because takeCommande writes coiffeurUid as a one-element list holding this user's uid.
	 */
	private void setupAdapter(){
		// Orders assigned to the current barber, newest first
		Query query = firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection")
				.whereArrayContains("coiffeurUid", auth.getCurrentUser().getUid())
				.orderBy("timestamp", Query.Direction.DESCENDING);
		FirestoreRecyclerOptions.Builder<Commande> optionsBuilder = new FirestoreRecyclerOptions.Builder<>();
		optionsBuilder.setQuery(query, Commande.class);
		FirestoreRecyclerOptions<Commande> adapterOption = optionsBuilder.build();
		adapter = new FirestoreRecyclerAdapter<Commande, CommandeHolder>(adapterOption) {
			@Override
			protected void onBindViewHolder(final CommandeHolder holder, final int p, final Commande commande) {
				bindItem(holder, commande);
				// The empty-state placeholder is hidden once any row binds. With zero results no
				// row ever binds, so the placeholder stays visible.
				findViewById(R.id.llay_empty).setVisibility(View.GONE);
			}

			@Override
			public CommandeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view= getLayoutInflater().inflate(R.layout.ligne_commande,parent,false);
				return new CommandeHolder(view);
			}

			@Override
			public void onError(FirebaseFirestoreException e) {
				// Keeps the base adapter's error handling and adds a toast with the Firestore
				// message.
				super.onError(e);
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onDataChanged() {
				super.onDataChanged();
				// Runs after each snapshot, including an empty first one, so the loading shimmer
				// started in initViews always stops once data arrives.
				shimmerLayout.setVisibility(View.GONE);
				getItemCount();
			}
		};
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// Listening starts here and is stopped in onDestroy; without that pairing the query would
		// keep delivering snapshots after the screen closes.
		adapter.startListening();
	}

	/**
	 * Must run before setupAdapter: the query needs auth and firestore, and the adapter needs
	 * recyclerView and shimmerLayout.
	 */
	private void initViews(){
		recyclerView = findViewById(R.id.recyclerView);
		shimmerLayout = findViewById(R.id.shimmerFrameLayout);
		shimmerLayout.startShimmer();
		auth = FirebaseAuth.getInstance();
		firestore = FirebaseFirestore.getInstance();
	}

	/**
	 * Shows the full order details in a bottom sheet: pickup details, contact, date and time, and
	 * the description. The barber section appears only when the order has been claimed.
	 */
	private void showDetailSheet(Commande commande){
		final BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
		sheet.setContentView(R.layout.sheet_commande_detail);
		TextView tv1=sheet.findViewById(R.id.tv_adresse_reception);
		TextView tv2=sheet.findViewById(R.id.tv_description);
		TextView tv3=sheet.findViewById(R.id.tv_coiffeur);

		tv1.setText("Pickup de location, pécision: "+commande.getDepartDetail()+"\n\n"+commande.getDepartNom()+", "+commande.getDepartPhone()+"\n\n"+"Date de prestation: "+AppUtils.formatDate(commande.getDepartDate())+" à "+commande.getDepartTime());
		tv2.setText(commande.getDescription());
		if(commande.getCoiffeur()!=null) {
			sheet.findViewById(R.id.llay_coiffeur).setVisibility(View.VISIBLE);
			tv3.setText(commande.getCoiffeur()+"\n\n"+commande.getCoiffeurPhone());
		}else{
			sheet.findViewById(R.id.llay_coiffeur).setVisibility(View.GONE);
		}

		sheet.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sheet.dismiss();
			}
		});

		// Expansion happens in the show listener so AppUtils.expandSheet acts on the sheet once it
		// is displayed.
		sheet.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog dialog2 = (BottomSheetDialog) dialogInterface;
				AppUtils.expandSheet(CoiffeurCommande.this, dialog2);
			}
		});

		sheet.show();
	}

	private void setupBackButton() {
		findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Builds the per-order action dialog. For an unclaimed order the layout's default button
	 * visibility is kept. For a claimed order the take button is hidden and the end button shown.
	 * For a finished order both are hidden.
	 */
	private void showActionDialog(final Commande commande){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View dialogView = getLayoutInflater().inflate(R.layout.sheet_coiffeur_course_option, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		ImageView image=dialogView.findViewById(R.id.iv_image);
		if(commande.getCoiffeur()!=null){
			dialogView.findViewById(R.id.llay_take).setVisibility(View.GONE);
			dialogView.findViewById(R.id.llay_end).setVisibility(View.VISIBLE);
			if(commande.getSuccess()!=null && commande.getSuccess()){
				dialogView.findViewById(R.id.llay_end).setVisibility(View.GONE);
			}
		}

		// Load the order thumbnail and show it blurred
		RequestBuilder<Bitmap> bitmap=Glide.with(this).asBitmap();
		// The order thumbnail is loaded as a Bitmap so it can be blurred with radius 6 before
		// being set on the dialog's image.
		bitmap.load(commande.getThumb());
		bitmap.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> b) {
				final Bitmap blurBitmap = AppUtils.blurBitmap(CoiffeurCommande.this, resource, 6);
				image.setImageBitmap(blurBitmap);
			}
		});

		dialogView.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// The action dialog is closed before the detail sheet opens, so only one of them is on
		// screen.
		dialogView.findViewById(R.id.cv_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showDetailSheet(commande);
			}
		});

		// Each listener receives the dialog so it can dismiss it before asking for confirmation.
		dialogView.findViewById(R.id.llay_take).setOnClickListener(new TakeClickListener(this, dialog, commande));
		dialogView.findViewById(R.id.llay_end).setOnClickListener(new EndClickListener(this, dialog, commande));

		dialogView.findViewById(R.id.llay_localisation1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Opens a maps search URL built as "latitude,longitude" from the pickup
				// coordinates, handled by whatever app resolves ACTION_VIEW.
				String uri = "https://www.google.com/maps/search/?api=1&query=" + commande.getDepart_latitude() + "," + commande.getDepart_longitude();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}
		});


		dialog.show();
	}

	/**
	 * Claims an order in two chained Firestore steps. It reads the barber profile document keyed
	 * by this user's uid, then copies its fields onto the order. Each of the three outcome
	 * branches dismisses loadingDialog.
	 */
	final void takeCommande(final Commande commande){
		firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection").document(auth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(Task<DocumentSnapshot> task1) {
				if(task1.isSuccessful()){
					final Map<String, Object> map = new HashMap<>();
					// getString yields null for a profile field that is absent, and that null is
					// then written into the order.
					map.put("coiffeur", task1.getResult().getString("coiffeur"));
					// Stored as a list rather than a string so setupAdapter's whereArrayContains
					// query finds the order for this barber.
					map.put("coiffeurUid", Arrays.asList(auth.getCurrentUser().getUid()));
					map.put("coiffeurPhone", task1.getResult().getString("phone"));
					map.put("coiffeurThumb", task1.getResult().getString("thumb"));
					map.put("coiffeurImage", task1.getResult().getString("image"));
					map.put("coiffeurPaiement", task1.getResult().getString("paiement"));
					firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(commande.getId()).update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							if(task.isSuccessful()){
								loadingDialog.dismiss();
								Toast.makeText(getApplicationContext(), "Opération réussi...", Toast.LENGTH_SHORT).show();
							}else{
								loadingDialog.dismiss();
								Toast.makeText(getApplicationContext(), "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Erreur: "+task1.getException().getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_commande);
		// The order matters: the views and Firebase instances must exist before the adapter and
		// its query are built.
		initViews();
		setupBackButton();
		setupAdapter();
	}

	@Override
	protected void onDestroy() {
		// The adapter only exists after setupAdapter has run in onCreate.
		super.onDestroy();
		// The list stops following the orders once the screen is gone.
		adapter.stopListening();
	}
}
