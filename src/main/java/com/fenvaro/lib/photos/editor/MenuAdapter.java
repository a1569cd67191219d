/*
 * Shows the layers of a LayerStack as rows in a RecyclerView. The adapter registers itself as the
 * stack's listener in its constructor, so add, move, remove and visibility events on the stack
 * turn into the matching notify calls. A tap on a row's name calls updateVisibility on the stack.
 * The stack's visibility callback then makes the adapter rebind the affected rows. The adapter
 * keeps no selection state of its own; it reads each layer from the stack at bind time.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> implements LayerStack.LayerListener {
   private final LayoutInflater inflater;
   private final LayerStack items;

   public MenuAdapter(Context context, LayerStack items) {
      this.inflater = LayoutInflater.from(context);
      context.getResources();
      this.items = items;
      // Registering in the constructor means the list updates whenever the stack changes, starting
      // from the moment the adapter exists.
      items.addListener(this);
   }

   private void onItemClick(int position) {
      this.selectItem(position);
   }

   /**
    * The change is made on the stack only; the view updates when the stack reports it through
    * onVisibilityChanged.
    */
   private void selectItem(int position) {
      this.items.updateVisibility(position);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   /**
    * The layer events pass straight on to the adapter's notify methods.
    */
   @Override
   public void onLayerAdded(int position) {
      this.notifyItemInserted(position);
   }

   @Override
   public void onLayerMoved(int fromPosition, int toPosition) {
      this.notifyItemMoved(fromPosition, toPosition);
   }

   @Override
   public void onLayerRemoved(int position, int count) {
      this.notifyItemRangeRemoved(position, count);
   }

   @Override
   public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, int position) {
      holder.bind(this.items.getLayer(position));
   }

   @Override
   public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
      // passed so the row's layout parameters are resolved against it.
      return new MenuAdapter.MenuViewHolder(this.inflater.inflate(EditorLayouts.layer_item, parent, false));
   }

   @Override
   public void onVisibilityChanged(int position, int count) {
      this.notifyItemRangeChanged(position, count);
   }

   public final class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private AppCompatCheckedTextView checkedText;
      private ImageButton toggleButton;

      public MenuViewHolder(View itemView) {
         super(itemView);
         this.checkedText = itemView.findViewById(EditorIds.layer_name);
         this.toggleButton = itemView.findViewById(EditorIds.layer_toggle);
         // Only the name text gets a click listener here; onClick then also checks the id before
         // acting.
         this.checkedText.setOnClickListener(this);
      }

      public void bind(ImageLayer layer) {
         this.checkedText.setText(layer.getName());
         // A state of 0 clears both checked and selected; 4 sets checked only; 8 sets selected
         // only. Any other value leaves whatever a previous bind set, since holders are reused.
         int visibility = layer.getLayerState();
         if (visibility != 0) {
            if (visibility != 4) {
               if (visibility == 8) {
                  AppCompatCheckedTextView text = this.checkedText;
                  text.setChecked(false);
                  text.setSelected(true);
               }
            } else {
               this.checkedText.setChecked(true);
               this.checkedText.setSelected(false);
            }
         } else {
            AppCompatCheckedTextView text = this.checkedText;
            text.setSelected(false);
            text.setChecked(false);
         }

      }

      public void onClick(View view) {
         int position = this.getAdapterPosition();
         // A holder with no position, for example while it is being removed, ignores the click.
         if (position != RecyclerView.NO_POSITION) {
            if (view.getId() == EditorIds.layer_name) {
               MenuAdapter.this.onItemClick(position);
            }
         }

      }

      /**
       * Flips the button between VISIBLE and GONE; an INVISIBLE button counts as not visible and
       * becomes VISIBLE.
       */
      public void toggleVisibility(int position) {
         if (this.toggleButton.getVisibility() == View.VISIBLE) {
            this.toggleButton.setVisibility(View.GONE);
         } else {
            this.toggleButton.setVisibility(View.VISIBLE);
         }

      }
   }
}
