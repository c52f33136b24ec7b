/*
 * Displays one bitmap taken from the launching intent's extras under the key data in the result
 * image view, with the action bar's up button drawn as a close icon. Nothing is stored or sent
 * back.
 */
package minovan.new_.crearstickers.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import minovan.new_.crearstickers.R;

public class ResultActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        Bitmap result = (Bitmap) getIntent().getExtras().get("data");
        ImageView image = findViewById(R.id.result);
        image.setImageBitmap(result);
    }
}
