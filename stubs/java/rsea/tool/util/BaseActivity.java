// Stand-in for rsea.tool.util.BaseActivity of the outside rsea.tool library (not served by any registry).
package rsea.tool.util;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
