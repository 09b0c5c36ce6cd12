// Per-vertex lighting of the model components: a headlight (directional along the view) or a
// point light at light_position (eye space), ambient half the intensity, two-sided diffuse.
uniform bool is_point_light;
uniform float light_intensity;
uniform vec3 light_position;

varying vec4 color;

void main()
{
    vec4 eye = gl_ModelViewMatrix * gl_Vertex;
    gl_ClipVertex = eye;
    gl_Position = gl_ProjectionMatrix * eye;

    vec3 n = normalize(gl_NormalMatrix * gl_Normal);
    vec3 l = is_point_light ? normalize(light_position - eye.xyz) : vec3(0.0, 0.0, 1.0);
    float light = light_intensity * (0.5 + abs(dot(n, l)));
    color = vec4(min(gl_Color.rgb * light, 1.0), gl_Color.a);
}
